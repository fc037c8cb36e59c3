/*
 * Builds an AlertDialog on the given activity and shows it at once. Its positive button hands off
 * to AppActions.openNotificationSettings, and its cancel button only closes the dialog.
 */
package com.tallatix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.tallatix.R;
import com.tallatix.preference.AppActions;

/**
 * Tells the user that the app has no notification access yet; its button opens the settings
 * screen where it is granted.
 */
public class NoServiceDialog {

	public static void show(final Activity activity) {
		String appName = activity.getString(R.string.app_name);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// On API 18 (Jelly Bean MR2) and later the message is the notification access text, on
		// older versions the accessibility text; both are formatted with the app name.
		builder.setMessage(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
				? activity.getString(R.string.dialog_notificationaccess_text, appName)
				: activity.getString(R.string.dialog_accessibility_text, appName));
		builder.setPositiveButton(R.string.dialog_noservice_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				AppActions.openNotificationSettings(activity);
			}
		});
		// With a null listener, AlertDialog still dismisses itself when Cancel is tapped, and
		// nothing else happens.
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
	}
}
