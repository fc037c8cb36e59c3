package com.tallatix;

import android.content.Context;
import android.text.TextUtils;

import com.tallatix.headsup.BannerNotifier;
import com.tallatix.e.HistoryDataSource;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.notification.NotificationUtils;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.RingtoneHelper;
import com.tallatix.sound.VibrationHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.ticker.TickerManager;
import com.tallatix.util.DeviceStateHelper;

public class NotificationHandler {

    private BannerNotifier banner;
    private TickerManager floatingNotifier;

    /**
     * Created lazily on first use and reused afterwards.
     */
    public BannerNotifier getBanner(Context context) {
        if (banner == null) {
            banner = new BannerNotifier(context);
        }
        return banner;
    }

    public TickerManager getFloatingNotifier(Context context) {
        if (floatingNotifier == null) {
            floatingNotifier = new TickerManager(context);
        }
        return floatingNotifier;
    }

    /**
     * The suppression check runs before load, so text is not extracted for suppressed items. load
     * must run before the emptiness check because it fills the text fields.
     */
    public void handleNotification(Context context, NotificationItem notification) {
        // Check if the user has excluded this category of notification
        if (!NotificationUtils.shouldSuppress(context, notification)) {

            // Check if the notification contains elements
            notification.load(context);

            // Only display notification if it is not empty
            if (!TextUtils.isEmpty(notification.titleBigText) ||
                    !TextUtils.isEmpty(notification.titleText) ||
                    !TextUtils.isEmpty(notification.messageText) ||
                    !TextUtils.isEmpty(notification.bigText)) {

                // Play user vibration and sounds
                if (!DeviceStateHelper.isSilent(context)) {
                    // Vibration starts before the sound. Both are skipped while the device is
                    // silent.
                    playVibration(context, notification);
                    playSound(context, notification);
                }

                // Handle notification popup
                if (AppInfo.isAnyKnownApp(context)) {
                    // Try the lockscreen first, otherwise fall back to the banner
                    if (LockscreenController.isShowing()) {
                        LockscreenController.addNotification(context, notification);
                    } else if (PreferenceHelper.getInt(context, "pref_lockscreen_display") == 0
                            && DeviceHelper.shouldUseKeyguard(context)) {

                        // Show the lockscreen, then add the notification to it
                        LockscreenController.show(context);
                        LockscreenController.addNotification(context, notification);
                    } else if (PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
                        getBanner(context).showNotification(notification);
                    }
                } else if (AppInfo.isNotTicklrOrPopup(context)) {
                    getBanner(context).showNotification(notification);
                } else if (AppInfo.isTicklrOnly(context)) {
                    // Ticker
                    getFloatingNotifier(context).showNotification(notification);
                }

                // Add to history of notifications
                // Don't add the notification to history if it is a test notification
                // Don't add own notifications
                if ((AppInfo.isLockerApp(context) && (!notification.test
                        && !notification.packageName.equals(context.getPackageName())))) {
                    HistoryDataSource source = HistoryDataSource.getInstance(context);
                    source.open();
                    source.add(notification);
                    source.close();
                } else if (notification.test) {
                }
            }
        }
    }

    public void playSound(Context context, NotificationItem notification) {
        // Play the notification sound
        RingtoneHelper.playNotificationSound(context, notification);
    }

    /**
     * A reminder with vibration enabled and a non-empty reminder pattern uses that pattern.
     * Otherwise the per-package vibration setting applies.
     */
    public void playVibration(Context context, NotificationItem notification) {
        // Handle reminder vibrations
        if (notification.reminder && PreferenceHelper.getBoolean(context, "pref_reminder_vibrate")
                && !PreferenceHelper.getPreferenceString(context, "pref_reminder_vibrate_pattern").isEmpty()) {
            // Play the vibration if the smart notification is a reminder
            VibrationHelper.vibrate(context,
                    PreferenceHelper.getPreferenceString(context, "pref_reminder_vibrate_pattern"));
        } else if (PreferenceHelper.shouldVibrate(context, notification.packageName)) {
            // handle regular vibrations
            VibrationHelper.vibrate(context, VibrationHelper.resolveVibratePattern(context, notification));
        }
    }

}
