package com.tallatix.notification;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.Context;

import com.tallatix.R;
import com.tallatix.NotificationItem;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.LogUtils;

import java.util.Arrays;

public class NotificationUtils {
    
    /**
     * Returns true when the notification should not be shown. The filters run before ni.load, so
     * text fields are only filled for notifications that pass all of them.
     */
    public static boolean shouldSuppress(Context context, NotificationItem ni) {
        if (ni == null) {
            LogUtils.logDebug("NotificationUtils", "Notification is null");
            return true;
        }

        // Is enabled?
        if (!PreferenceHelper.getRawBoolean(context, "pref_service_enabled", true)) {
            LogUtils.logDebug("NotificationUtils", "Service disabled");
            return true;            
        }
        
        // Avoid ongoing notifications
        if (ni.isOngoing()) {
            LogUtils.logDebug("NotificationUtils", "Ongoing event, not displaying");
            return true;
        }
        
        // Avoid media a/v playback notifications
        if (null != ni.category && ni.category.equals(Notification.CATEGORY_TRANSPORT)) {
            LogUtils.logDebug("NotificationUtils", "Media playback notification, not displaying");
            return true;
        }

        // Only intercept notifications if not a foreground service
        if (ni.isForegroundService()) {
            LogUtils.logDebug("NotificationUtils", "Foreground service, not displaying");
            return true;
        }

        // Don't display notifications which aren't removable
        if (ni.isNoClear()) {
            LogUtils.logDebug("NotificationUtils", "Flag no clear, not displaying");
            return true;
        }

        // Is enabled for package?
        if (!PreferenceHelper.getScopedBoolean(context, ni.packageName, "pref_spec_enabled")) {
            LogUtils.logDebug("NotificationUtils", "App disabled in the settings, not displaying");
            return true;
        }

        // Avoid low priority notifications
        if (ni.isLowPriority()) {
            LogUtils.logDebug("NotificationUtils", "Low priority, not displaying");
            return true;
        }
        
        // Avoid grouped notifications, except group summaries
        if (ni.group != null && !ni.groupSummary) {
            LogUtils.logDebug("NotificationUtils", "Grouped notification, not displaying");
            return true;
        }

        // Avoid packages excluded by the blocklist
        if (Arrays.asList(context.getResources().getStringArray(R.array.packages_exclude))
                .contains(ni.packageName) && !ni.packageName.equals(context.getPackageName())) {
            return true;
        }
        
        // Populate data
        ni.load(context);
        
        // Avoid empty notifications
        if (!ni.groupSummary && ni.titleText == null) {
            LogUtils.logDebug("NotificationUtils", "Empty title, not displaying");
            return true;
        }

        // Avoid notifications holding one of the app's filter words
        String filter = PreferenceHelper.getScopedString(context, ni.packageName, "pref_spec_filter");
        String text = (ni.titleText == null ? "" : ni.titleText) + "\n" + (ni.messageText == null ? "" : ni.messageText);
        for (String word : filter == null ? new String[0] : filter.split(",")) {
            if (!word.isEmpty() && text.contains(word)) {
                LogUtils.logDebug("NotificationUtils", "Filtered word, not displaying");
                return true;
            }
        }

        return false;
    }

    /**
     * Hides Gmail notifications without a public version and non-summary Inbox notifications
     * @param id notification id
     * @param pkg package that posted the notification
     * @param n the notification
     * @return true if the notification should be hidden
     */
    @SuppressLint("NewApi")
    public static boolean isHiddenByAppRule(int id, String pkg, Notification n) {
        // These rules apply only from Lollipop on; on older systems nothing is hidden by them.
        if (DeviceHelper.isLollipop()) {
            // Hide gmail notifications that have no public version
            if (pkg.equals("com.google.android.gm")) {
                return (n.publicVersion == null);
            }

            // Allow summary of inbox
            if (pkg.equals("com.google.android.apps.inbox")) {
                // Only the notification with id 0 from this package is shown.
                return id != 0;
            }

        }
        return false;
    }
}
