package com.tallatix.info;

import android.app.Activity;
import android.view.View;

import com.tallatix.billing.ActivityHelper;

/**
 * The upgrade screens' buy button.
 */
class ButtonClickListener implements View.OnClickListener {
	private final Activity activity;

	ButtonClickListener(Activity activity) {
		this.activity = activity;
	}

	public void onClick(View v) {
		ActivityHelper.purchase(activity);
	}
}
