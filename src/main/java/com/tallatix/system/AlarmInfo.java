/*
 * Static reads of system state: the formatted next-alarm text from system settings, and whether a
 * TalkBack service is among the enabled accessibility services.
 */
package com.tallatix.system;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tallatix.service.ServiceUtils;

/**
 * The next alarm as the system shows it, and the TalkBack checks of the older screens.
 */
public class AlarmInfo {

	@SuppressWarnings("deprecation")
	public static String getNextAlarm(Context context) {
		// Returns the text as the system stored it, or null when the setting is absent.
		return Settings.System.getString(context.getContentResolver(), Settings.System.NEXT_ALARM_FORMATTED);
	}

	public static boolean isTalkBackActive(Context context) {
		for (String service : ServiceUtils.getEnabledAccessibilityServices(context)) {
			// Lower-cases each enabled service name and looks for the substring, so any service
			// whose name contains "talkback" counts.
			if (service.toLowerCase().contains("talkback"))
				return true;
		}
		return false;
	}

	/** Below API 18 notifications come through accessibility, where TalkBack competes with the app. */
	public static boolean needsTalkbackFix(Context context) {
		return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && isTalkBackActive(context);
	}
}
