/*
 * Reads and writes the app's SharedPreferences, obtained through AppInfo.getPreferences, and takes
 * each key's default from a string resource named after the key. Global settings use the key as
 * is, per-app settings are stored under "package:key", and lockscreen or headsup variants under
 * "key_lockscreen" or "key_headsup". Per-app int settings are tri-state: -1 defers to the global
 * value, while 1 and 2 override it. The shouldX and color methods combine the two levels. Each
 * typed getter catches ClassCastException when a stored value has another type, logs it and
 * rewrites the key with the resource default, so the next read succeeds.
 */
package com.tallatix.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.tallatix.AppInfo;
import com.tallatix.NotificationItem;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.BitmapUtils;
import com.tallatix.util.LogUtils;

public class PreferenceHelper {
    // Notification
    public static final String PREF_DISPLAY_PRIVACY = "pref_display_privacy";
    public static final String PREF_DISPLAY_WAKE = "pref_display_wake";
    public static final String PREF_SPEC_DISPLAY_PRIVACY = "pref_spec_display_privacy";
    public static final String PREF_SPEC_DISPLAY_WAKE_NOTIFICATION = "pref_spec_display_wake_screen";

    // Ticker
    public static final String PREF_TICKER_BACKGROUND_COLOR_AUTO = "pref_ticker_background_color_auto";
    public static final String PREF_TICKER_BACKGROUND = "pref_ticker_background";
    public static final String PREF_TICKER_HEADSUP_DISABLE = "pref_ticker_headsup_disable";
    public static final String PREF_SPEC_TICKER_HEADSUP_DISABLE = "pref_spec_ticker_headsup_disable";

    // Banner
    public static final String PREF_BANNER_TIMEOUT = "pref_banner_timeout3";
    public static final String PREF_BANNER_BACKGROUND_COLOR_AUTO = "pref_banner_color_auto";
    public static final String PREF_BANNER_BACKGROUND_COLOR = "pref_banner_background_color";
    /**
     * These stored key strings keep the ticker wording. Changing them would leave per-app values
     * that are already saved unread.
     */
    public static final String PREF_SPEC_BANNER_BACKGROUND_AUTO = "pref_spec_ticker_background_auto";
    public static final String PREF_SPEC_BANNER_BACKGROUND_ENABLE = "pref_spec_ticker_background_custom";
    public static final String PREF_SPEC_BANNER_TIMEOUT = "pref_spec_banner_timeout";
    public static final String PREF_SPEC_BANNER_BACKGROUND = "pref_spec_ticker_background";

    // Sound
    public static final String PREF_SOUND_NOTIFICATION = "pref_sound_notification";
    public static final String PREF_SOUND_VIBRATE_NOTIFICATION = "pref_sound_vibrate_notification";
    public static final String PREF_SPEC_SOUND_NOTIFICATION = "pref_spec_sound_notification";
    public static final String PREF_SPEC_SOUND_VIBRATE_NOTIFICATION = "pref_spec_sound_vibrate_notification";

    // Flags
    public static final String PREF_FLAG_RATE_DIALOG = "pref_flag_rate_dialog";

    // Banner per app values
    public static final int PREF_S_BANNER_BACKGROUND_VALUES_DEFAULT = -1;
    public static final int PREF_S_BANNER_BACKGROUND_VALUES_AUTO = 1;
    public static final int PREF_S_BANNER_BACKGROUND_VALUES_CUSTOM = 2;

    // Display per app values
    public static final int PREF_S_DISPLAY_WAKE_VALUES_DEFAULT = -1;
    public static final int PREF_S_DISPLAY_WAKE_VALUES_ENABLE = 1;
    public static final int PREF_S_DISPLAY_WAKE_VALUES_DISABLE = 2;

    // Sounds per app values
    public static final int PREF_S_SOUND_VALUES_DEFAULT = -1;
    public static final int PREF_S_SOUND_VALUES_ENABLE = 1;
    public static final int PREF_S_SOUND_VALUES_DISABLE = 2;
    public static final int PREF_S_SOUND_VIBRATE_VALUES_DEFAULT = -1;
    public static final int PREF_S_SOUND_VIBRATE_VALUES_ENABLE = 1;
    public static final int PREF_S_SOUND_VIBRATE_VALUES_DISABLE = 2;

    /**
     * Checks run in order. The app's own notifications with a nonzero color keep it. Auto mode,
     * whether forced per app or deferred to the global ticker flag, prefers the notification's
     * color, then the icon's vibrant color, and returns black when that is 0 or the icon is
     * missing. After that comes the per-app custom color if enabled, and last the global ticker
     * background. Example: per-app mode 2 with the custom flag true returns the stored per-app
     * background.
     */
    public static int getTickerBackgroundColor(Context context, NotificationItem item) {

        // Own notifications keep their color
        if (item.packageName.equals(context.getPackageName()) && item.color != 0) {
            return item.color;
        }

        else if (getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_AUTO)
                        == PREF_S_BANNER_BACKGROUND_VALUES_AUTO
                || (getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_AUTO)
                == PREF_S_BANNER_BACKGROUND_VALUES_DEFAULT && getBoolean(context, PREF_TICKER_BACKGROUND_COLOR_AUTO))) {
            Bitmap appIconBitmap = BitmapUtils.drawableToBitmap(DeviceHelper.loadAppIcon(context, item.packageName));
            if (item.color != 0) return item.color;
            if (appIconBitmap != null) {
                int color = BitmapUtils.getVibrantColor(appIconBitmap);
                if (color == 0) return Color.BLACK;
                else return color;
            } else {
                return Color.BLACK;
            }

        } else if (getScopedBoolean(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_ENABLE)) {
            return getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND);
        } else {
            return getInt(context, PREF_TICKER_BACKGROUND);
        }
    }

    /**
     * Same decision order as getTickerBackgroundColor and the same per-app keys, but the global
     * fallbacks are the banner auto flag and the banner background color.
     */
    public static int getTickerColor(Context context, NotificationItem item) {

        // Own notifications keep their color
        if (item.packageName.equals(context.getPackageName()) && item.color != 0) {
            return item.color;
        }

        else if (getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_AUTO)
                        == PREF_S_BANNER_BACKGROUND_VALUES_AUTO
                || (getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_AUTO)
                == PREF_S_BANNER_BACKGROUND_VALUES_DEFAULT && getBoolean(context, PREF_BANNER_BACKGROUND_COLOR_AUTO))) {
            Bitmap appIconBitmap = BitmapUtils.drawableToBitmap(DeviceHelper.loadAppIcon(context, item.packageName));
            if (item.color != 0) return item.color;
            if (appIconBitmap != null) {
                int color = BitmapUtils.getVibrantColor(appIconBitmap);
                if (color == 0) return Color.BLACK;
                else return color;
            } else {
                return Color.BLACK;
            }

        } else if (getScopedBoolean(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND_ENABLE)) {
            return getScopedInt(context, item.packageName, PREF_SPEC_BANNER_BACKGROUND);
        } else {
            return getInt(context, PREF_BANNER_BACKGROUND_COLOR);
        }
    }

    /*
     * UTILITY FUNCTIONS
     */

    public static boolean getBoolean(Context context, String pref) {
        // The default is the "<key>_default" resource parsed with Boolean.parseBoolean, which
        // yields false for null or any text other than "true", so a key with no resource defaults
        // to false.
        boolean result = false;
        try {
            // Read the pref as a boolean
            result = AppInfo.getPreferences(context).getBoolean(pref, Boolean.parseBoolean(getStringDefault(context, pref)));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            // Fall back to the default value
            result = Boolean.parseBoolean(getStringDefault(context, pref));
            // Put the pref as a boolean with that value
            putBoolean(context, pref, result);
        }
        return result;
    }

    /**
     * With a null package and type -1, only the base and lite resource defaults apply.
     */
    public static String getStringDefault(Context context, String pref) {
        return getLocalizedDefault(context, null, -1, pref);
    }

    /**
     * Type 1 maps to "lockscreen"; every other value, -1 included, maps to "headsup".
     */
    private static String getDisplayType(int type) {
        return (type == 1) ? "lockscreen" : "headsup";
    }

    /**
     * Uses the caller's default and does no type repair, so a non-string stored value is not
     * rewritten.
     */
    public static String getRawString(Context context, String pref, String defaultValue) {
        return AppInfo.getPreferences(context).getString(pref, defaultValue);
    }

    /**
     * Can return null when the key is unset and has no default resource.
     */
    public static String getPreferenceString(Context context, String pref) {
        String result = null;
        try {
            result = AppInfo.getPreferences(context).getString(pref, getStringDefault(context, pref));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = getStringDefault(context, pref);
            putString(context, pref, result);
        }

        return result;
    }

    /**
     * The package name plays no part in the resource lookup, so this equals the global default for
     * the same key.
     */
    public static String getScopedStringDefault(Context context, String packageName, String pref) {
        return getLocalizedDefault(context, packageName, -1, pref);
    }

    public static boolean isTickerHeadsupDisabled(Context context, String packageName) {
        // A per-app value of 1 forces true. A value of -1 defers to the global flag, and then only
        // if one of the three AppInfo checks holds. Any other per-app value, 2 included, gives
        // false.
        return (getScopedInt(context, packageName, PREF_SPEC_TICKER_HEADSUP_DISABLE) == 1
                || (getScopedInt(context, packageName, PREF_SPEC_TICKER_HEADSUP_DISABLE) == -1
                && getBoolean(context, PREF_TICKER_HEADSUP_DISABLE)
                && (AppInfo.isTicklr(context) || AppInfo.isNotifierPro(context) || AppInfo.isWp7Notifications(context))));
    }

    public static String getScopedString(Context context, String packageName, String pref) {
        String result = null;
        try {
            result = AppInfo.getPreferences(context).getString(packageName + ":" + pref, getScopedStringDefault(context, packageName, pref));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = getScopedStringDefault(context, packageName, pref);
            putScopedString(context, packageName, pref, result);
        }

        return result;
    }

    /**
     * Tri-state resolution: per-app 2 gives false, 1 gives true, and -1 uses the global vibrate
     * flag. Each getScopedInt call here reparses the resource default, up to three times per call.
     */
    public static boolean shouldVibrate(Context context, String packageName) {
        return (getScopedInt(context, packageName, PREF_SPEC_SOUND_VIBRATE_NOTIFICATION) != PREF_S_SOUND_VIBRATE_VALUES_DISABLE
                && (getScopedInt(context, packageName, PREF_SPEC_SOUND_VIBRATE_NOTIFICATION) == PREF_S_SOUND_VIBRATE_VALUES_ENABLE
                || (getScopedInt(context, packageName, PREF_SPEC_SOUND_VIBRATE_NOTIFICATION) == PREF_S_SOUND_VIBRATE_VALUES_DEFAULT
                && getBoolean(context, PREF_SOUND_VIBRATE_NOTIFICATION))));
    }

    /**
     * Same tri-state rule as shouldVibrate, applied to the wake-screen keys and the global
     * PREF_DISPLAY_WAKE flag.
     */
    public static boolean shouldWakeScreen(Context context, String packageName) {

        return (getScopedInt(context, packageName, PREF_SPEC_DISPLAY_WAKE_NOTIFICATION) != PREF_S_DISPLAY_WAKE_VALUES_DISABLE
                && (getScopedInt(context, packageName, PREF_SPEC_DISPLAY_WAKE_NOTIFICATION) == PREF_S_DISPLAY_WAKE_VALUES_ENABLE ||
                (getScopedInt(context, packageName, PREF_SPEC_DISPLAY_WAKE_NOTIFICATION) == PREF_S_DISPLAY_WAKE_VALUES_DEFAULT &&
                getBoolean(context, PREF_DISPLAY_WAKE))));
    }

    public static int getBannerTimeout(Context context, String packageName) {
        int timeout = getScopedInt(context, packageName, PREF_SPEC_BANNER_TIMEOUT);
        // -1 is the "use global" sentinel, so the global banner timeout is read only then. Any
        // other per-app value, 0 included, is returned unchanged.
        if (timeout == -1) {
            // Global pref, we load that
            timeout = getInt(context,  PREF_BANNER_TIMEOUT);
        }
        return timeout;
    }


    /**
     * Resolves the default in layers, each found resource replacing the previous one:
     * "<key>_default", then "<key>_lite_default" when AppInfo.isUpgradeNeeded, then
     * "<key>_<lockscreen|headsup>_default" when type is not -1. getIdentifier returns 0 for an
     * absent resource, which skips that layer. Returns null if no layer exists. Example: key "k"
     * with type 1 tries k_default, optionally k_lite_default, then k_lockscreen_default.
     */
    public static String getLocalizedDefault(Context context, String packageName, int type, String key) {
        String text = null;
        // Base default text
        int id = context.getResources().getIdentifier(context.getPackageName() + ":string/" + key + "_default", null, null);
        if (id != 0) {
            text = context.getString(id);
        }

        // Lite specific default text
        if (AppInfo.isUpgradeNeeded(context)) {
            id = context.getResources().getIdentifier(context.getPackageName() + ":string/" + key + "_lite_default", null, null);
            if (id != 0) {
                text = context.getString(id);
            }
        }

        // Lockscreen / headsup specific default text
        if (type != -1) {
            id = context.getResources().getIdentifier(context.getPackageName() + ":string/" + key + "_" + getDisplayType(type) + "_default", null, null);
            if (id != 0) {
                text = context.getString(id);
            }
        }

        return text;
    }

    /**
     * Same tri-state rule as shouldVibrate, applied to the sound keys and the global
     * PREF_SOUND_NOTIFICATION flag.
     */
    public static boolean shouldPlaySound(Context context, String packageName) {

        return (getScopedInt(context, packageName, PREF_SPEC_SOUND_NOTIFICATION) != PREF_S_SOUND_VALUES_DISABLE
                && (getScopedInt(context, packageName, PREF_SPEC_SOUND_NOTIFICATION) == PREF_S_SOUND_VALUES_ENABLE ||
                (getScopedInt(context, packageName, PREF_SPEC_SOUND_NOTIFICATION) == PREF_S_SOUND_VALUES_DEFAULT &&
                getBoolean(context, PREF_SOUND_NOTIFICATION))));
    }

    public static int getParsedInt(Context context, String packageName, int type, String key) {
        String text = getLocalizedDefault(context, packageName, type, key);

        // Text containing "#" is read as a color, so "#FF0000" gives 0xFFFF0000; other text goes
        // through Integer.parseInt, so "-1" gives -1. A key without any default resource leaves
        // text null, and this line throws, so every key read through the int getters needs one.
        if (text.contains("#")) {
            return Color.parseColor(text);
        } else {
            return Integer.parseInt(text);
        }
    }

    public static String getStringForType(Context context, int type, String pref) {
        return getLocalizedDefault(context, null, type, pref);
    }

    public static int getResourceIntForType(Context context, int type, String pref) {
        return getParsedInt(context, null, type, pref);
    }

    public static int getResourceInt(Context context, String pref) {
        return getScopedResourceInt(context, null, pref);
    }

    public static int getScopedResourceInt(Context context, String packageName, String pref) {
        return getParsedInt(context, packageName, -1, pref);
    }

    /**
     * The per-app value "default" defers to the global privacy string; any other per-app value
     * wins. The per-app value, or its resource default, must be non-null, or equals throws.
     */
    public static String getDisplayPrivacy(Context context, String packageName) {
        return !getScopedString(context, packageName, PREF_SPEC_DISPLAY_PRIVACY).equals("default")
                ? getScopedString(context, packageName, PREF_SPEC_DISPLAY_PRIVACY)
                : getPreferenceString(context, PREF_DISPLAY_PRIVACY);
    }

    public static boolean getBooleanForType(Context context, int type, String pref) {
        boolean result;
        try {
            // The stored key carries the display-type suffix, while the default comes from the
            // type-aware resource chain of the unsuffixed key.
            result = AppInfo.getPreferences(context).getBoolean(pref + "_" + getDisplayType(type),
                    Boolean.parseBoolean(getStringForType(context, type, pref)));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = Boolean.parseBoolean(getStringForType(context, type, pref));
            putBoolean(context, pref + "_" + getDisplayType(type), result);
        }
        return result;
    }

    public static int getIntForType(Context context, int type, String pref) {
        int result;
        try {
            // The resource default is parsed before the read, so a key whose default resource is
            // missing or unparsable throws even when a value is stored.
            result = AppInfo.getPreferences(context).getInt(pref + "_" + getDisplayType(type),
                    getResourceIntForType(context, type, pref));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = getResourceIntForType(context, type, pref);
            putInt(context, pref + "_" + getDisplayType(type), result);
        }
        return result;
    }

    public static int getInt(Context context, String pref) {
        int result;
        try {
            // As in getIntForType, the default is parsed on every call whether or not a value is
            // stored.
            result = AppInfo.getPreferences(context).getInt(pref, getResourceInt(context, pref));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = getResourceInt(context, pref);
            putInt(context, pref, result);
        }
        return result;
    }

    public static int getScopedInt(Context context, String packageName, String pref) {
        int result;
        try {
            // Example key: "pkg:pref_spec_banner_timeout". As with getInt, the default resource
            // is parsed on every call.
            result = AppInfo.getPreferences(context).getInt(packageName + ":" + pref,
                    getScopedResourceInt(context, packageName, pref));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = getScopedResourceInt(context, packageName, pref);
            // Stores the parsed default under the "package:pref" key, replacing the value that had
            // the wrong type.
            putScopedInt(context, packageName, pref, result);
        }
        return result;
    }

    public static boolean getScopedBoolean(Context context, String packageName, String pref) {
        boolean result;
        try {
            result = AppInfo.getPreferences(context).getBoolean(packageName + ":" + pref,
                    Boolean.parseBoolean(getScopedStringDefault(context, packageName, pref)));
        } catch (ClassCastException e) {
            LogUtils.logError("Pref", "Wrong preference format :", e);
            result = Boolean.parseBoolean(getScopedStringDefault(context, packageName, pref));
            putScopedBoolean(context, packageName, pref, result);
        }
        return result;
    }

    /**
     * No resource default is consulted, so this also works for keys that have no default resource.
     */
    public static int getRawScopedInt(Context context, String packageName, String pref, int defaultValue) {
        return AppInfo.getPreferences(context).getInt(packageName + ":" + pref, defaultValue);
    }

    public static boolean getRawBoolean(Context context, String pref, boolean defaultValue) {
        return AppInfo.getPreferences(context).getBoolean(pref, defaultValue);
    }

    public static boolean getBooleanOrFalse(Context context, String pref) {
        return AppInfo.getPreferences(context).getBoolean(pref, false);
    }

    /**
     * The suffix matches the one getIntForType reads, so type 1 writes "pref_lockscreen" and any
     * other type writes "pref_headsup".
     */
    public static void putIntForType(Context context, int type, String pref, int value) {
        putInt(context, pref + "_" + getDisplayType(type), value);
    }

    public static void putBooleanForType(Context context, int type, String pref, boolean value) {
        if (pref == null) {
            throw new IllegalArgumentException("Preference can't be null !");
        }
        SharedPreferences.Editor editor = AppInfo.getPreferences(context).edit();
        editor.putBoolean(pref + "_" + getDisplayType(type), value);
        // commit writes synchronously, so a read that follows in the same process sees the new
        // value.
        editor.commit();
    }

    public static void putInt(Context context, String pref, int value) {
        if (pref == null) {
            throw new IllegalArgumentException("Preference can't be null !");
        }
        SharedPreferences.Editor editor = AppInfo.getPreferences(context).edit();
        editor.putInt(pref, value);
        editor.commit();
    }

    public static void putString(Context context, String pref, String value) {
        if (pref == null) {
            throw new IllegalArgumentException("Preference can't be null !");
        }
        SharedPreferences.Editor editor = AppInfo.getPreferences(context).edit();
        editor.putString(pref, value);
        editor.commit();
    }

    public static void putBoolean(Context context, String pref, boolean value) {
        if (pref == null) {
            throw new IllegalArgumentException("Preference can't be null !");
        }
        SharedPreferences.Editor editor = AppInfo.getPreferences(context).edit();
        editor.putBoolean(pref, value);
        editor.commit();
    }

    /**
     * Writes under "package:pref", the same key format the scoped getters read.
     */
    public static void putScopedInt(Context context, String packageName, String pref, int value) {
        putInt(context, packageName + ":" + pref, value);
    }

    public static void putScopedString(Context context, String packageName, String pref, String value) {
        putString(context, packageName + ":" + pref, value);
    }

    public static void putScopedBoolean(Context context, String packageName, String pref, boolean value) {
        putBoolean(context, packageName + ":" + pref, value);
    }
}
