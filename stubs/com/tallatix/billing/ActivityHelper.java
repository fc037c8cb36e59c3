// Stand-in for the upgrade screens' purchase helper (the app store's billing service is not rebuilt
// here). It answers unpaid: a purchase goes to BillingHelper, which refuses it, and the listener
// hears that nothing was bought.
package com.tallatix.billing;

import android.app.Activity;
import android.content.Intent;

public class ActivityHelper {

	/** Set when the store says the app must be bought before it can be used further. */
	public static boolean upgradeRequired;
	/** Set after a purchase went through, until its thank-you dialog was shown. */
	public static boolean showDialog;
	private static ActivityListener listener;

	public static void setListener(ActivityListener activityListener) {
		listener = activityListener;
	}

	public static void purchase(Activity activity) {
		BillingHelper.purchase(activity);
		boolean purchased = BillingHelper.isPurchased(activity);
		showDialog = purchased;
		if (listener != null)
			listener.onPurchaseResult(purchased);
	}

	/** No purchase screen is ever started here, so no result is this helper's. */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
