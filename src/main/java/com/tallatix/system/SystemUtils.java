/*
 * Tells the app flavours apart by the app_code string resource, or through AppInfo for SlideLock;
 * the theme and clock answers follow from those checks.
 */
package com.tallatix.system;

import android.content.Context;

import com.tallatix.AppInfo;
import com.tallatix.R;

/**
 * App-code checks of the older theme and clock selectors.
 */
public class SystemUtils {

	public static boolean isNotificationToaster(Context context) {
		// The comparison is exact and case-sensitive.
		return context.getString(R.string.app_code).equals("notificationtoaster");
	}

	public static boolean isPopupNotifications(Context context) {
		return context.getString(R.string.app_code).equals("popup");
	}

	/** Popup Notifications has separate banner and alert themes. */
	public static boolean supportsThemeTypes(Context context) {
		return isPopupNotifications(context);
	}

	/** SlideLock's lock screen clock reads its style from pref_widget_clock_package. */
	public static boolean useClockPackage(Context context) {
		return AppInfo.isSlideLock(context);
	}
}
