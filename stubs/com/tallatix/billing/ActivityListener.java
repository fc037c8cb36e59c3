// Part of the upgrade screens' purchase helper stand-in (see ActivityHelper): told how a purchase
// ended.
package com.tallatix.billing;

public interface ActivityListener {
	void onPurchaseResult(boolean purchased);
}
