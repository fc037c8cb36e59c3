// Stand-in for the app store's in-app billing service, which is not rebuilt here.
// It always answers unpaid: no purchase is ever made, found or unlocked.
package com.tallatix.billing;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class BillingHelper {

    private static boolean purchased;

    public static boolean isPurchased(Context context) {
        return purchased;
    }

    public static boolean isUnlocked(Context context) {
        return purchased;
    }

    /** The store is not there: the purchase does not go through. */
    public static void purchase(Activity activity) {
        Toast.makeText(activity, "Billing is not available", Toast.LENGTH_SHORT).show();
    }

    public static void consumePurchase(Context context) {
        purchased = false;
    }
}
