/*
 * Static pass-throughs to AppInfo and BillingHelper. Each takes a context and answers one
 * yes-or-no question; nothing is cached, so every call asks again.
 */
package com.tallatix.system;

import android.content.Context;

import com.tallatix.AppInfo;
import com.tallatix.billing.BillingHelper;

/**
 * The older screens' edition checks, on AppInfo: a billing edition is bought in the app, an
 * unlockable one is a separate lite package that the store unlocks.
 */
public class ActivityHelper {

	public static boolean isBillingVersion(Context context) {
		return AppInfo.getBillingType(context) == 1;
	}

	public static boolean isUnlockableVersion(Context context) {
		return AppInfo.getBillingType(context) == 2;
	}

	public static boolean isFullVersion(Context context) {
		// Full means licensed, whatever the edition type.
		return AppInfo.isLicensed(context);
	}

	public static boolean isUpgradeable(Context context) {
		return AppInfo.isUpgradeNeeded(context);
	}

	public static boolean isUnlocked(Context context) {
		return BillingHelper.isUnlocked(context);
	}

	public static boolean isLockerProUpgrade(Context context) {
		// True only for LockerPro, and only while AppInfo still reports that an upgrade is needed.
		return AppInfo.isLockerPro(context) && isUpgradeable(context);
	}

	public static boolean isOtherVersionInstalled(Context context) {
		// The other version here means the lite package.
		return AppInfo.hasLiteInstalled(context);
	}

	/** SlideLock shows only its logo in the action bar. */
	public static boolean hidesTitle(Context context) {
		return AppInfo.isSlideLock(context);
	}
}
