/*
 * Reads the lock screen's security choice and its stored secrets from preferences. The mode string
 * is mapped to an enum constant.
 */
package com.tallatix.lockscreen;

import android.content.Context;

import com.tallatix.preference.PreferenceHelper;

/**
 * How the lock screen asks to unlock: "pref_lockscreen_security" holds "none", "pin" or "pattern".
 */
public enum SecurityMode {
    NONE, PIN, PATTERN;

    public static SecurityMode loadSecurityMode(Context context) {
        // Any value other than exactly "pin" or "pattern", including a missing one, maps to NONE.
        String mode = PreferenceHelper.getRawString(context, "pref_lockscreen_security", "none");
        if ("pin".equals(mode)) {
            return PIN;
        } else if ("pattern".equals(mode)) {
            return PATTERN;
        }
        return NONE;
    }

    public static String loadPin(Context context) {
        return PreferenceHelper.getRawString(context, "security_pin", "");
    }

    /**
     * Returned as stored; callers compare it with what the user has entered.
     */
    public static String loadPattern(Context context) {
        return PreferenceHelper.getRawString(context, "security_pattern", "");
    }
}
