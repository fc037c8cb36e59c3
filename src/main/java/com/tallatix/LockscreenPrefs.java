package com.tallatix;

import android.content.Context;

import com.tallatix.preference.PreferenceHelper;

/**
 * The older model's preference reads, on PreferenceHelper (defaults from the "<key>_default"
 * resources).
 */
public class LockscreenPrefs {

	public static boolean getBoolean(Context context, String key) {
		return PreferenceHelper.getBoolean(context, key);
	}

	/**
	 * Null when the key is neither stored nor has a "<key>_default" resource.
	 */
	public static String getString(Context context, String key) {
		return PreferenceHelper.getPreferenceString(context, key);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		PreferenceHelper.putBoolean(context, key, value);
	}

	public static void putString(Context context, String key, String value) {
		PreferenceHelper.putString(context, key, value);
	}
}
