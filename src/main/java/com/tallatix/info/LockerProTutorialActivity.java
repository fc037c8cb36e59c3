package com.tallatix.info;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.system.DeviceChecks;
import com.viewpagerindicator.CirclePageIndicator;

public class LockerProTutorialActivity extends Activity {

	private ViewPager pager;
	Context context;
	int pageCount = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the layout
		setContentView(LayoutIds.lockerProTutorial);
		context = getApplicationContext();

		// Set theme
		DeviceChecks.applyTheme(this, 2);

		// Update title
		setTitle(getString(StringIds.tutorialTitle));

		// Enabled transition on jellybean
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((RelativeLayout) findViewById(ViewIds.tutorialLayout)).getLayoutTransition().enableTransitionType(7);
		}

		// Get references
		final Button button = (Button) findViewById(ViewIds.tutorialButton);
		button.setOnClickListener(new LockerProUpgradeClickListener(this));
		
		// One page less when the upgrade is hidden
		if(DeviceChecks.isUpgradeHidden(this)){
			pageCount = 2;
		}

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pager.a(new LockerProPageChangeListener(this));
		
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(ViewIds.tutorialIndicator);
		
		if(DeviceChecks.isUpgradeHidden(context)){
			titleIndicator.c(Color.parseColor("#666666"));
			titleIndicator.d(Color.parseColor("#666666"));
		}
		
		titleIndicator.setViewPager(pager);
		titleIndicator.setOnPageChangeListener(new LockerProIndicatorListener(this, button));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance((Context) this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance((Context) this).activityStop();
	}
}
