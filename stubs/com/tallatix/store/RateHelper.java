// Stand-in for the older screens' "rate to unlock" helper (its store check is not rebuilt here).
// Rating never unlocks anything: the dialog only leads to the store page.
package com.tallatix.store;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.tallatix.R;
import com.tallatix.preference.AppActions;
import com.tallatix.preference.PreferenceHelper;

public class RateHelper {

	/** True while the user has not been to the store page to rate the app. */
	public static boolean pending;

	public static void check(Context context) {
		pending = !PreferenceHelper.getBooleanOrFalse(context, PreferenceHelper.PREF_FLAG_RATE_DIALOG);
	}

	public static void showDialog(final Activity activity) {
		pending = false;
		new AlertDialog.Builder(activity)
				.setTitle(activity.getString(R.string.about_rate_title))
				.setMessage(activity.getString(R.string.dialog_rate_message, activity.getString(R.string.app_name)))
				.setNegativeButton(activity.getString(R.string.dialog_rate_later), null)
				.setPositiveButton(activity.getString(R.string.dialog_rate_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						AppActions.rateApp(activity);
					}
				}).show();
	}
}
