package com.tallatix.sound;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.text.TextUtils;

import com.tallatix.NotificationItem;
import com.tallatix.preference.PreferenceHelper;

public class VibrationHelper {

    /**
     * Starts from the global pattern, or the global custom string when the value is "custom". An
     * app setting other than "default" overrides that, and an app value of "custom" pulls the
     * custom string.
     */
    public static String resolveVibratePattern(Context context, NotificationItem notification) {
        String vibratePatternPref = PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern");
        if (vibratePatternPref.equals("custom")) vibratePatternPref = PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern_custom");
        if (!PreferenceHelper.getScopedString(context, notification.packageName, "pref_spec_sound_vibrate_pattern").equals("default")) {
            if (PreferenceHelper.getScopedString(context, notification.packageName, "pref_spec_sound_vibrate_pattern").equals("custom"))
                vibratePatternPref = PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern_custom");
            else
                vibratePatternPref = PreferenceHelper.getScopedString(context, notification.packageName, "pref_spec_sound_vibrate_pattern");
        }
        return vibratePatternPref;
    }

    public static void cancelVibration(Context context) {
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        v.cancel();
    }

    /**
     * A value of "custom" reads the global custom string. Any other value is parsed directly. The
     * pattern never repeats (-1).
     */
    public static void vibrate(Context context, String vibratePattern) {
        if (vibratePattern.equals("custom")) vibratePattern(context, parsePattern(context, PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern_custom")), -1);
        else
            vibratePattern(context, parsePattern(context, vibratePattern), -1);
    }

    private static void vibratePattern(Context context, long[] pattern, int repeat) {
        // Nothing vibrates in silent ringer mode or when the pattern parsed to null.
        if (pattern != null && ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getRingerMode() != AudioManager.RINGER_MODE_SILENT) {
            // A single value is one vibration length in milliseconds. Longer arrays are
            // alternating off and on timings.
            if (pattern.length == 1) {
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern[0]);
            } else
                ((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, repeat);
        }
    }

    /**
     * Parses a comma-separated list of milliseconds, for example "0,200,100,200" gives {0, 200,
     * 100, 200}. "default" is replaced by the global pattern (its custom string when that is
     * "custom"), and an empty string yields null.
     * Entries must be bare integers with no spaces; anything else throws NumberFormatException.
     */
    public static long[] parsePattern(Context context, String pattern) {
        long[] durations = null;
        if (pattern.equals("default")) {
            pattern = PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern");
            if (pattern.equals("custom")) pattern = PreferenceHelper.getPreferenceString(context, "pref_sound_vibrate_patern_custom");
        }
        if (!TextUtils.isEmpty(pattern)) {
            String[] parts = pattern.split(",");
            durations = new long[parts.length];
            int i = 0;
            for (String part : parts) {
                durations[i++] = Long.parseLong(part);
            }
        }
        return durations;
    }

}
