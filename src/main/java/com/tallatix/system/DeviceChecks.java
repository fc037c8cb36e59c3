/*
 * Static pass-throughs over AppInfo and PreferenceHelper. The flavour checks come in pairs that
 * give the same answer, so LockerPro's layout and style always go together, as do SlideLock's.
 */
package com.tallatix.system;

import android.content.Context;
import android.content.SharedPreferences;

import com.tallatix.AppInfo;
import com.tallatix.preference.PreferenceHelper;

/**
 * The older model's device and edition checks, on AppInfo and PreferenceHelper.
 */
public class DeviceChecks {

	public static SharedPreferences getPrefs(Context context) {
		return AppInfo.getPreferences(context);
	}

	/**
	 * The default is true, so the lock screen counts as on until the user turns it off. It always
	 * counts as off for an app AppInfo does not recognise.
	 */
	public static boolean isLockscreenEnabled(Context context) {
		// The setting LockscreenController.isEnabled reads, here also before the service has set it up.
		return AppInfo.isAnyKnownApp(context) && PreferenceHelper.getRawBoolean(context, "pref_service_enabled", true);
	}

	/**
	 * The older lock screen's layouts and banner styles by flavour: LockerPro uses the vertical
	 * pager and style one, SlideLock the slide layout and style two.
	 */
	public static boolean useVerticalPager(Context context) {
		return AppInfo.isLockerPro(context);
	}

	public static boolean useSlideLayout(Context context) {
		return AppInfo.isSlideLock(context);
	}

	public static boolean isStyleOne(Context context) {
		return AppInfo.isLockerPro(context);
	}

	public static boolean isStyleTwo(Context context) {
		return AppInfo.isSlideLock(context);
	}

	/** The older tutorial and upgrade screens leave out their upgrade offer when none is needed. */
	public static boolean isUpgradeHidden(Context context) {
		// True when AppInfo reports that no upgrade is needed.
		return !AppInfo.isUpgradeNeeded(context);
	}
}
