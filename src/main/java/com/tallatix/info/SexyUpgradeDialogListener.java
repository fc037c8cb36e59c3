/*
 * Handles the thank-you dialog after a purchase: it clears the shared ActivityHelper.showDialog
 * flag, dismisses the dialog and finishes the upgrade activity, in that order.
 */
package com.tallatix.info;

import android.app.Activity;
import android.content.DialogInterface;

import com.tallatix.billing.ActivityHelper;

/**
 * The thank-you dialog after a purchase is shown once; OK also closes the upgrade screen.
 */
class SexyUpgradeDialogListener implements DialogInterface.OnClickListener {
	private final Activity activity;

	SexyUpgradeDialogListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		// The flag is static and shared, so clearing it here is what keeps the dialog from being
		// offered again.
		ActivityHelper.showDialog = false;
		dialog.dismiss();
		activity.finish();
	}
}
