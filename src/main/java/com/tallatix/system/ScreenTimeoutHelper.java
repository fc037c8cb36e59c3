/*
 * Writes the system screen-off timeout from the home screen or lock screen preference, both stored
 * in seconds. It does nothing when AppInfo.isTicklr is true. Writing Settings.System needs the
 * settings-write permission.
 */
package com.tallatix.system;

import android.content.Context;
import android.provider.Settings;

import com.tallatix.AppInfo;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.LogUtils;

public class ScreenTimeoutHelper {

	/**
	 * Apply screen timeout
	 * @param context
	 * @param screen - pass homescreen for the home screen timeout, anything else applies the lock screen timeout
	 */
	public static void applyScreenTimeout(Context context, String screen) {
		if (!AppInfo.isTicklr(context)) {
			if (screen.equals("homescreen")) {
				// Converts seconds to milliseconds, so 30 becomes 30000.
				int timeout = PreferenceHelper.getInt(context, "pref_advanced_homescreen_timeout2")*1000;
				// Zero is not passed to the system. 999999999 ms is written instead, which keeps
				// the screen on for over eleven days.
				if (timeout == 0) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 999999999);
				} else {
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
				}
				LogUtils.logDebug("ScreenTimeout", "Setting system screen timeout for home screen : " + PreferenceHelper.getInt(context, "pref_advanced_homescreen_timeout2"));
			} else {
				// Every value other than "homescreen" lands here.
				int timeout = PreferenceHelper.getInt(context, "pref_advanced_lockscreen_timeout2")*1000;
				if (timeout == 0) {
					Settings.System.putInt(context.getContentResolver(),
							Settings.System.SCREEN_OFF_TIMEOUT, 999999999);
				} else {
					Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
				}
				LogUtils.logDebug("ScreenTimeout", "Setting system screen timeout for lock screen : " + PreferenceHelper.getInt(context, "pref_advanced_lockscreen_timeout2"));
			}
		}
	}
	
}
