package com.tallatix.service;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.tallatix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class ServiceUtils {

    /**
     * Get the service object associated with this APK, depending on the current API level.
     */
    public static NotificationListenerService getNotificationListener() {
        // API 19 and later use the KitKat listener, API 18 uses this class, and anything older
        // gets null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return NotificationListenerKitKat.getKitKatInstance();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return NotificationListenerService.getInstance();
        }
        return null;
    }

    /**
     * Get the service object associated with this APK, depending on the current API level.
     */
    public static AccessibilityService getAccessibilityService() {
        // The accessibility service is used only below API 18. On newer levels this returns null.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return AccessibilityService.getInstance();
        }
        return null;
    }

    /**
     * Check if the notification service is enabled.
     * On API >= 18 the notification listener service is enabled
     * On API < 18 tha accessibility service is enabled
     *
     * @return true if the required service is enabled
     */
    public static boolean isServiceEnabled(Context context) {
        // API 18 and later check the notification listener setting, older levels check the
        // accessibility setting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return isNotificationListenerEnabled(context);
        } else {
            return isAccessibilityEnabled(context);
        }
    }

    /**
     * Retrieves the list of notification listener enabled on the device.
     * Only available on API 18 and greater.
     */
    public static List<String> getEnabledNotificationListeners(Context context) {
        // Never returns null. Below API 18, or when the setting is absent, the list is empty.
        String enabledNotificationListeners = null;
        List<String> enabledListeners = new ArrayList<String>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
            final String FLAT_DIVIDER = ":";

            // The secure setting holds flattened component names joined by ':'. For example,
            // "a/b.X:c/d.Y" yields two entries.
            TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(FLAT_DIVIDER.charAt(0));
            enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
            if (enabledNotificationListeners != null) {
                colonSplitter.setString(enabledNotificationListeners);
                while (colonSplitter.hasNext()) {
                    String componentNameString = colonSplitter.next();
                    enabledListeners.add(componentNameString);
                }
            }
        }
        return enabledListeners;
    }

    /**
     * Retrieves the list of accessibility services enabled on the device.
     * Empty if device accessibility is disabled.
     */
    public static List<String> getEnabledAccessibilityServices(Context context) {
        // A missing ACCESSIBILITY_ENABLED setting is treated as 0, so the list comes back empty.
        int accessibilityEnabled = 0;
        List<String> enabledServices = new ArrayList<String>();
        try {
            accessibilityEnabled =
                    Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.logError("ServiceUtils", "Error finding setting, default accessibility to not found: " + e.getMessage());
        }

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    "enabled_accessibility_services");
            if (settingValue != null) {
                colonSplitter.setString(settingValue);
                while (colonSplitter.hasNext()) {
                    enabledServices.add(colonSplitter.next());
                }
            }
        } else {
            LogUtils.logInfo("ServiceUtils", "Device accessibility disabled");
        }
        return enabledServices;
    }

    /**
     * Check if accessibility service is enabled.
     *
     * @return true if accessibility is enabled, false otherwise.
     */
    private static boolean isAccessibilityEnabled(Context context) {
        final String ENABLED_ACCESSIBILITY_SERVICES = "enabled_accessibility_services";

        int accessibilityEnabled = 0;
        // Matched without regard to case against entries of the form "<this
        // package>/com.tallatix.service.AccessibilityService".
        final String service = context.getPackageName() + "/" + "com.tallatix.service.AccessibilityService";
        boolean accessibilityFound = false;
        try {
            accessibilityEnabled =
                    Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            LogUtils.logError("ServiceUtils", "Error finding accessibility state setting, default accessibility not found : " + e.getMessage());
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(context.getContentResolver(),
                    ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    // The loop keeps scanning after a match; the result stays true either way.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        LogUtils.logDebug("ServiceUtils", "Requested accessibility service enabled");
                        accessibilityFound = true;
                    }
                }
            }
        } else {
            LogUtils.logInfo("ServiceUtils", "Device accessibility disabled");
        }
        return accessibilityFound;
    }

    /**
     * Check if the notification listener is enabled.
     * Only available on API 18 and greater.
     *
     * @return true if the notification listener service is enabled, false otherwise.
     */
    private static boolean isNotificationListenerEnabled(Context context) {
        final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
        final String FLAT_DIVIDER = ":";

        TextUtils.SimpleStringSplitter colonSplitter = new TextUtils.SimpleStringSplitter(FLAT_DIVIDER.charAt(0));
        boolean enabled = false;
        String enabledNotificationListeners = Settings.Secure.getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (enabledNotificationListeners != null) {
            colonSplitter.setString(enabledNotificationListeners);
            while (colonSplitter.hasNext()) {
                String componentNameString = colonSplitter.next();

                // Either listener class counts, because which one is active depends on the API
                // level chosen in getNotificationListener.
                if (componentNameString.equalsIgnoreCase(context.getPackageName() + "/com.tallatix.service.NotificationListenerService") ||
                        componentNameString.equalsIgnoreCase(context.getPackageName() + "/com.tallatix.service.NotificationListenerKitKat")) {
                    LogUtils.logInfo("ServiceUtils", "Requested notification listener enabled");
                    enabled = true;
                }
            }
        }
        return enabled;
    }
}
