/*
 * Receives the billing result for an upgrade screen and, only when the purchase went through,
 * recreates the held activity so it is rebuilt in its purchased state.
 */
package com.tallatix.info;

import android.app.Activity;

import com.tallatix.billing.ActivityListener;

/**
 * The upgrade screens' purchase listener: after a purchase the screen is shown again, with its
 * thank-you dialog where it has one.
 */
class PurchaseListener implements ActivityListener {
	private final Activity activity;

	PurchaseListener(Activity activity) {
		this.activity = activity;
	}

	public void onPurchaseResult(boolean purchased) {
		// A cancelled or failed purchase leaves the screen exactly as it is.
		if (purchased)
			activity.recreate();
	}
}
