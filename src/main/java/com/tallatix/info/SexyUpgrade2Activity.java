/*
 * Upgrade screen with an up-enabled action bar. It picks the header text by whether DeviceChecks
 * reports the upgrade hidden and animates the header over one second. It keeps a PurchaseListener
 * registered with ActivityHelper from onCreate until onDestroy. Results of the purchase flow are
 * routed to ActivityHelper before the default handling. On each resume, a licensed app may get a
 * confirmation dialog when ActivityHelper.showDialog is set.
 */
package com.tallatix.info;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.AnimationIds;
import com.tallatix.AppInfo;
import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.billing.ActivityHelper;
import com.tallatix.billing.ActivityListener;
import com.tallatix.system.DeviceChecks;

public class SexyUpgrade2Activity extends Activity {
	
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The activity itself, not the application context, serves as the context throughout.
		context = this;
		
		setTitle(context.getText(StringIds.upgradeTitle));
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
		}

		setContentView(LayoutIds.sexyUpgrade2);
		
		TextView textHeader = (TextView) findViewById(ViewIds.titleText);
		findViewById(ViewIds.slideThreeImage);
		
		if(DeviceChecks.isUpgradeHidden(context)){
			textHeader.setText(getString(StringIds.upgradeHeaderAlt));
		}
		else{
			textHeader.setText(getString(StringIds.upgradeHeader));
		}
		
		Button button = (Button) findViewById(ViewIds.tutorialButton);
		
		// Set before the button can start a purchase, so a purchase started from the button
		// reports back to this activity.
		ActivityHelper.setListener(new PurchaseListener(this));
		button.setOnClickListener(new ButtonClickListener(this));

		AnimationUtils.loadAnimation(context, AnimationIds.imageAnimation).setDuration(1000);

		Animation textAnimation = AnimationUtils.loadAnimation(context, AnimationIds.textAnimation);
		textAnimation.setDuration(1000);
		textHeader.startAnimation(textAnimation);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume, so the dialog can also appear after returning from the purchase
		// flow. This class only reads showDialog and leaves it as it is.
		if(AppInfo.isLicensed(context)){
			if(ActivityHelper.showDialog)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(StringIds.upgradeDialogMessage))
				.setTitle(getString(StringIds.upgradeDialogTitle))
				.setIcon(DrawableIds.notificationIcon)
				.setCancelable(true)
				.setPositiveButton(context.getString(android.R.string.ok), new SexyUpgradeDialogListener(this));
				
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ActivityHelper sees every result first; only results it does not handle reach the
		// default implementation.
		if(!ActivityHelper.handleActivityResult(requestCode, resultCode, data)){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Clears the listener set in onCreate, so ActivityHelper no longer holds this activity's
		// listener.
		ActivityHelper.setListener((ActivityListener) null);
	}
}
