/*
 * Click listener for the upgrade-required dialog's button: any button only dismisses the dialog,
 * and the activity passed in is neither kept nor touched.
 */
package com.tallatix.info;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Closes the "upgrade required" dialog; it comes back on the next resume while it still applies.
 */
class DialogOkListener implements DialogInterface.OnClickListener {

	DialogOkListener(Activity activity) {
	}

	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
