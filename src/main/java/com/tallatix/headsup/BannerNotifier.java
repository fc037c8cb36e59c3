/*
 * Shows notifications one at a time as a heads-up banner in an overlay window, and queues any that
 * arrive while a banner is up. showNotification binds the item into a shared BannerView, starts an
 * optional countdown and slides the banner in. A timeout, swipe, click, action or long press ends
 * the banner; only the timeout and swipe paths then show the head of pendingQueue. clearBanner
 * empties the queue instead. A screen-state listener set up in the constructor clears the banner
 * on unlock and cancels the timer on screen off. attach must run before any banner can appear.
 */
package com.tallatix.headsup;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenNotifications;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.reminder.ReminderStore;
import com.tallatix.reminder.TransparentReminderDialogActivity;
import com.tallatix.reminder.WallpaperReminderDialogActivity;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.sound.VibrationHelper;
import com.tallatix.specific.SpecificPreferenceActivity;
import com.tallatix.system.DeviceHelper;
import com.tallatix.system.KeyguardHelper;
import com.tallatix.system.ProximityWakeLock;
import com.tallatix.system.ScreenStateReceiver;
import com.tallatix.util.AnimationEndListener;
import com.tallatix.util.CountdownTimer;
import com.tallatix.util.DeviceStateHelper;
import com.tallatix.util.LogUtils;
import com.tallatix.view.BannerView;
import com.tallatix.view.NotificationTheme;

import java.util.ArrayList;
import java.util.List;

public class BannerNotifier {

    private Context context;
    private WindowManager windowManager;
    private RelativeLayout rootView;
    private RelativeLayout bannerContainer;
    private BannerView bannerView;
    /**
     * True from the end of a displayed showNotification until hide(); while it is true, new items
     * go to pendingQueue.
     */
    private boolean bannerVisible = false;
    /**
     * Timer of the banner on screen; null when no timeout was set, or after the timer finished or
     * a swipe ended it. hide() cancels the timer but keeps the reference.
     */
    private CountdownTimer currentTimer;
    private boolean showActions = false;
    private boolean showSummary = false;
    /**
     * These three are refreshed from type-0 preferences by loadPreferences before each bind.
     */
    private int maxLines = 1;
    /**
     * First-in, first-out list of items waiting behind the visible banner; index 0 is shown next.
     * clearBanner replaces it with a new empty list.
     */
    private List<NotificationItem> pendingQueue = new ArrayList<NotificationItem>();

    public BannerNotifier(final Context context) {
        this.context = context;
        windowManager = (WindowManager) context.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = LayoutInflater.from(context);

        rootView = (RelativeLayout) inflater.inflate(R.layout.view_headsup, null);
        bannerContainer = (RelativeLayout) rootView.findViewById(R.id.headsup_container);
        bannerView = (BannerView) rootView.findViewById(R.id.banner);

        // Each BannerNotifier adds its own listener to ScreenStateReceiver's static list.
        ScreenStateReceiver.addListener(new ScreenStateReceiver.ScreenListener() {

            @Override
            public void onUserPresent() {
                LogUtils.logDebug("HeadsUpService", "User present, removing window");
                // An animated clear also copies queued items to the lockscreen list when
                // AppInfo.isAnyKnownApp holds.
                clearBanner(true);
            }

            @Override
            public void onScreenOn() {
            }

            @Override
            public void onScreenOff() {
                LogUtils.logDebug("HeadsUpService", "Screen off, canceling timers");
                if (currentTimer != null) {
                    currentTimer.cancel();
                }
                int pref_lockscreen_display = PreferenceHelper.getInt(context,
                        "pref_lockscreen_display");
                // Values 0 and 1 both clear the banner and its queue; any other value leaves the
                // banner up with its timer cancelled, so it stays until swiped or clicked.
                if (pref_lockscreen_display == 1) {
                    clearBanner(true);
                } else if (pref_lockscreen_display == 0) {
                    clearBanner(true);
                }
            }
        });
    }

    /**
     * Adds the overlay root once and hides it at once, so later banners only toggle its
     * visibility; show() before this has no window to appear in.
     */
    public void attach(Context context) {
        windowManager.addView(rootView, createLayoutParams());
        hide();
    }

    // 1: action vibration, 2: swipe vibration
    private void performVibration(int type) {
        // Nothing happens when the haptic preference is off, or for a type other than 1 or 2.
        if(PreferenceHelper.getBoolean(context, "pref_sound_vibrate_haptic")) {
            if (type == 1) {
                VibrationHelper.vibrate(context, context.getString(R.string.vibration_action));
            } else if (type == 2) {
                VibrationHelper.vibrate(context, context.getString(R.string.vibration_left_swipe));
            }
        }
    }

    /**
     * Vibrates, opens the item and clears the banner and queue; when DeviceHelper reports no user
     * present, it then disables the keyguard.
     */
    private View.OnClickListener openNotification(final NotificationItem item) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performVibration(1);
                item.open(context);
                clearBanner(true);

                if (!DeviceHelper.isUserPresent(context)) {
                    KeyguardHelper.disableKeyguard(context);
                }
            }
        };
    }

    /**
     * Dismisses the source notification and clears the banner before the action's PendingIntent is
     * sent; if the intent was cancelled, the exception is only printed.
     */
    private void onActionClick(NotificationItem item, View v, PendingIntent intent) {
        if (ServiceUtils.getNotificationListener() != null) {
            ServiceUtils.getNotificationListener().dismissNotification(item);
        }
        clearBanner(true);

        try {
            intent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    /**
     * Timeout path. The animated form slides the container up for 250 ms and only then runs
     * onTimerFinished, so the next queued item waits for the animation to end.
     */
    private void dismissBanner(final NotificationItem item, boolean animated) {
        if (!animated) {
            onTimerFinished(item);
        } else {
            Animation animation = AnimationUtils.loadAnimation(context,
                    R.anim.banner_slide_out_up);
            animation.setDuration(250);
            animation.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    onTimerFinished(item);
                }
            });
            bannerContainer.startAnimation(animation);
        }
    }

    private void clearBanner(boolean animated) {
        // Only an animated clear for a known app saves the queue. openAppSettings passes false, so
        // its queued items are dropped. The visible item itself is never saved here.
        if (AppInfo.isAnyKnownApp(context) && animated) {
            // Save pending notifications to lockscreen list
            for (NotificationItem item : pendingQueue) {
                LockscreenNotifications.addNotification(context, item);
            }
        }
        pendingQueue = new ArrayList<NotificationItem>();
        hide();
    }

    /**
     * Opens the reminder dialog when isLockerApp holds. Otherwise behaves like openNotification.
     */
    private View.OnClickListener openInReminderDialog(final NotificationItem item) {
        return new View.OnClickListener() {

            public void onClick(View v) {

                if (!AppInfo.isLockerApp(context)) {
                    openNotification(item).onClick(v);
                } else {
                    clearBanner(true);
                    if (ServiceUtils.getNotificationListener() != null) {
                        ServiceUtils.getNotificationListener().dismissNotification(item);
                    }
                    Intent intent;
                    // A present user gets the transparent dialog and otherwise the wallpaper one;
                    // both receive the item serialized under "notification".
                    if (DeviceHelper.isUserPresent(context)) {
                        intent = new Intent(context, TransparentReminderDialogActivity.class);
                        intent.putExtra("notification", item.serialize());
                    } else {
                        intent = new Intent(context, WallpaperReminderDialogActivity.class);
                        intent.putExtra("notification", item.serialize());
                    }
                    // NEW_TASK is needed to start an activity from a non-Activity context.
                    // NO_HISTORY and EXCLUDE_FROM_RECENTS keep the dialog out of the back stack
                    // and the recents list.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                            | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(intent);
                }
            }
        };
    }

    /**
     * Runs when the countdown ends, directly or after the exit animation. A reminder item is
     * removed from ReminderStore inside one batch. Known apps may also get the item on the
     * lockscreen list. Then the banner hides and the next queued item is shown.
     */
    private void onTimerFinished(NotificationItem item) {
        LogUtils.logDebug("HeadsUpService", "Timer finished for notification : " + item);

        if (item.reminder) {
            ReminderStore store = ReminderStore.getInstance(context);
            store.beginBatch();
            store.removeNotification(item.getUniqueKey());
            store.endBatch();
        }

        if (AppInfo.isAnyKnownApp(context)) {
        // The item is skipped only when both DeviceHelper.isJellyBeanMr2() and pref_group are
        // true; for example, pref_group false always adds it.
        if (!DeviceHelper.isJellyBeanMr2()
                || !PreferenceHelper.getBoolean(context, "pref_group")) {
                LockscreenNotifications.addNotification(context, item);
            }
        }
        // Nulled before hide() so hide finds no timer to cancel.
        currentTimer = null;
        hide();

        // Show next notification in queue
        if (!pendingQueue.isEmpty()) {
            NotificationItem nextItem = pendingQueue.get(0);
            pendingQueue.remove(0);
            showNotification(nextItem);
        }
    }

    @SuppressLint("InlinedApi")
    private LayoutParams createLayoutParams() {
        LayoutParams layoutParams = new WindowManager.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | LayoutParams.FLAG_HARDWARE_ACCELERATED
                        | LayoutParams.FLAG_LAYOUT_IN_OVERSCAN, PixelFormat.TRANSPARENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        return layoutParams;
    }

    /**
     * Rebinds the one shared BannerView for each item, with theme and max lines from preferences
     * and listeners that capture this item, so earlier listeners are replaced. Both swipe
     * directions dismiss, a tap opens the item, an icon tap may open the reminder dialog, action
     * buttons send their intents and a long press opens per-app settings.
     */
    private void bindBanner(final NotificationItem item) {
        bannerView.setTheme(NotificationTheme.fromPreferences(context));
        bannerView.setMaxLines(maxLines);
        bannerView.bindNotification(item, bannerView, showActions, showSummary, false);
        bannerView.setOnSwipeListener(new BannerView.OnSwipeListener() {
            @Override
            public void onSwipeRight() {
                onSwipeDismiss(item);
            }

            @Override
            public void onSwipeLeft() {
                onSwipeDismiss(item);
            }
        });
        bannerView.setOnClickListener(openNotification(item));
        bannerView.setOnIconClickListener(openInReminderDialog(item));
        bannerView.setOnActionClickListener(new BannerView.ActionClickListener() {
            @Override
            public void onActionClick(NotificationItem item, View v, PendingIntent intent) {
                BannerNotifier.this.onActionClick(item, v, intent);
            }
        });
        bannerView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openAppSettings(item);
                return true;
            }
        });
    }

    /**
     * Called on each display, so preference changes take effect with the next banner, not the
     * current one.
     */
    private void loadPreferences() {
        showActions = PreferenceHelper.getBooleanForType(context, 0,
                "pref_display_actions");
        showSummary = PreferenceHelper.getBooleanForType(context, 0,
                "pref_display_summary");
        maxLines = PreferenceHelper.getIntForType(context, 0,
                "pref_notification_maxlines");
    }

    /**
     * Vibrates, stops the timer, removes the saved reminder or dismisses the notification, hides the banner
     * and shows the next queued item.
     */
    private void onSwipeDismiss(NotificationItem item) {
        performVibration(2);
        if (currentTimer != null) {
            currentTimer.cancel();
            currentTimer = null;
        }

        // A reminder is only removed from the store; any other item is dismissed through the
        // listener when ServiceUtils returns one. Unlike the timeout path, nothing goes to the
        // lockscreen list.
        if (item.reminder) {
        ReminderStore store = ReminderStore.getInstance(context);
        store.beginBatch();
        store.removeNotification(item.getUniqueKey());
        store.endBatch();
        } else {
            NotificationListenerService listener = ServiceUtils.getNotificationListener();
            if (listener != null) {
                listener.dismissNotification(item);
            }
        }
        hide();

        // Show next notification in queue
        if (!pendingQueue.isEmpty()) {
            // remove(0) returns the head, so the head is taken off the queue and shown in one
            // step.
            showNotification(pendingQueue.remove(0));
        }
    }

    /**
     * Long-press path: dismisses the notification, clears without animation so queued items are
     * dropped, then opens SpecificPreferenceActivity for the item's package in a new task.
     */
    private void openAppSettings(final NotificationItem item) {
        if (ServiceUtils.getNotificationListener() != null) {
            ServiceUtils.getNotificationListener().dismissNotification(item);
        }
        clearBanner(false);
        Intent openAppSettings = new Intent(context, SpecificPreferenceActivity.class);
        openAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        openAppSettings.putExtra("packageName", item.packageName);
        context.startActivity(openAppSettings);
    }

    /**
     * Only makes the root visible and plays a 250 ms slide-in; it does not bind, start a timer or
     * set bannerVisible.
     */
    public void show() {
        rootView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context,
                R.anim.banner_slide_in_down_simple);
        animation.setDuration(250);
        bannerContainer.startAnimation(animation);
    }

    public void showNotification(final NotificationItem item) {

        // Queueing depends on bannerVisible, which hide() resets, so an item that arrives after
        // any hide is shown at once.
        if (bannerVisible) { // add notifications to pending queue if a banner is visible
        pendingQueue.add(item);
        } else {
            int displaySetting = PreferenceHelper.getInt(context,
                    "pref_banner_display");

            // pref_banner_display 2 shows only without a present user, 1 only with one, and any
            // other value always shows; a skipped item is dropped, not queued. Example: value 1
            // with isUserPresent false shows nothing.
            if (displaySetting != 2 || !DeviceHelper.isUserPresent(context)) {
                if (displaySetting != 1 || DeviceHelper.isUserPresent(context)) {

                    loadPreferences();
        bindBanner(item);

        // Timeout in seconds per package. Zero starts no timer, so the banner stays until swiped,
        // clicked or cleared; 5 gives a 5000 ms countdown that ends in an animated dismissBanner.
        int timeout = PreferenceHelper.getBannerTimeout(context, item.packageName);
        if (timeout != 0) {
            int millis = timeout * 1000;
            CountdownTimer timer = new CountdownTimer(millis) {
                @Override
                protected void onFinish() {
                    dismissBanner(item, true);
                }
            };
            LogUtils.logDebug("HeadsUpService", "Starting timer of " + millis
                    + "ms for notification : " + item);
            currentTimer = timer;
            timer.start();
        } else {
            LogUtils.logDebug("HeadsUpService", "No timeout for notification : " + item);
        }

        show();

        // With the screen off and waking wanted for this package, a proximity check starts unless
        // a call is in progress.
        if (!DeviceHelper.isScreenOn(context)
                && PreferenceHelper.shouldWakeScreen(context, item.packageName)) {
            if (!DeviceStateHelper.isInCall(context)) {
                ProximityWakeLock.startProximityCheck(context);
            }
        }
        // Set last, once the banner is bound, timed and shown.
        bannerVisible = true;
    }
            }
    }
    }

    /**
     * Hides the root, cancels any timer and clears bannerVisible; the queue is left as it is.
     */
    public void hide() {
        rootView.setVisibility(View.GONE);
        if (currentTimer != null) {
            currentTimer.cancel();
        }
        bannerVisible = false;
    }
}
