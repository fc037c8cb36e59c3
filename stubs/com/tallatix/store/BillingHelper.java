// Stand-in for the older screens' in-app billing helper (the app store's billing service is not
// rebuilt here). It answers unpaid: purchases go to com.tallatix.billing.BillingHelper, which
// refuses them, and the listener hears that nothing was bought.
package com.tallatix.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BillingHelper {

	/** Set once setup has run. */
	public static boolean ready;
	public static boolean purchased;
	private static BillingListener listener;

	public interface BillingListener {
		void onBillingResult(boolean purchased);
	}

	public static void setup(Context context) {
		purchased = com.tallatix.billing.BillingHelper.isPurchased(context);
		ready = true;
	}

	public static void setListener(BillingListener billingListener) {
		listener = billingListener;
	}

	public static void purchase(Activity activity) {
		com.tallatix.billing.BillingHelper.purchase(activity);
		purchased = com.tallatix.billing.BillingHelper.isPurchased(activity);
		if (listener != null)
			listener.onBillingResult(purchased);
	}

	/** No purchase screen is ever started here, so no result is this helper's. */
	public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
