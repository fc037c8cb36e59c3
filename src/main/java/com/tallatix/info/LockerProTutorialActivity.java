/*
 * Shows a paged tutorial whose last page offers the paid upgrade. onCreate fixes pageCount at 3,
 * or 2 when DeviceChecks reports the upgrade hidden, before the adapter is attached. This matters
 * because the adapter, the button listener and the indicator listener all read that shared field
 * through the activity. The button moves one page forward; on the last page it starts the purchase
 * through ActivityHelper or closes the tutorial. The indicator listener keeps the button label in
 * step, and each page is inflated per position from two string arrays.
 */
package com.tallatix.info;

import android.app.Activity;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.AppInfo;
import com.tallatix.LayoutIds;
import com.tallatix.R;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.billing.ActivityHelper;
import com.tallatix.system.DeviceChecks;
import com.viewpagerindicator.CirclePageIndicator;

public class LockerProTutorialActivity extends Activity {

	private ViewPager pager;
	Context context;
	/**
	 * Read by the nested classes as the page total; onCreate settles it before the pager gets its
	 * adapter.
	 */
	int pageCount = 3;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Load the layout
		setContentView(LayoutIds.lockerProTutorial);
		context = getApplicationContext();

		// Set theme
		AppInfo.applyTaskDescription(this);

		// Update title
		setTitle(getString(StringIds.tutorialTitle));

		// Enabled transition on jellybean
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((RelativeLayout) findViewById(ViewIds.tutorialLayout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}

		// Get references
		final Button button = (Button) findViewById(ViewIds.tutorialButton);
		// The listener holds the activity so it can read pager and pageCount on each click.
		button.setOnClickListener(new LockerProUpgradeClickListener(this));
		
		// One page less when the upgrade is hidden
		if(DeviceChecks.isUpgradeHidden(this)){
			pageCount = 2;
		}

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pager.setAdapter(new LockerProPagerAdapter(this));
		
		CirclePageIndicator titleIndicator = (CirclePageIndicator) findViewById(ViewIds.tutorialIndicator);
		
		// When the upgrade is hidden, the indicator also gets the same fixed colour for both fill
		// and stroke.
		if(DeviceChecks.isUpgradeHidden(context)){
			titleIndicator.setFillColor(Color.parseColor("#666666"));
			titleIndicator.setStrokeColor(Color.parseColor("#666666"));
		}
		
		titleIndicator.setViewPager(pager);
		// The page-change listener goes on the indicator, which setViewPager has hooked to the
		// pager and which forwards page selections to it.
		titleIndicator.setOnPageChangeListener(new LockerProIndicatorListener(this, button));

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home (up) item closes the tutorial, and the super call still runs afterwards.
			this.finish();
			break;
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

	/** Next page; on the last one the upgrade is bought, or the tutorial closes when none is offered. */
	static class LockerProUpgradeClickListener implements View.OnClickListener {
		private final LockerProTutorialActivity activity;

		LockerProUpgradeClickListener(LockerProTutorialActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// With pageCount 3, clicks on pages 0 and 1 advance and a click on page 2 starts the
			// purchase. With the upgrade hidden, pageCount is 2 and page 1 finishes the activity,
			// since the purchase branch is skipped.
			if (activity.pager.getCurrentItem() < activity.pageCount - 1)
				activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
			else if (!DeviceChecks.isUpgradeHidden(activity))
				ActivityHelper.purchase(activity);
			else
				activity.finish();
		}
	}

	/** The pages: title and text from R.array.lockerpro_tutorial_titles / _texts. */
	static class LockerProPagerAdapter extends PagerAdapter {
		private final LockerProTutorialActivity activity;

		LockerProPagerAdapter(LockerProTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated unattached and added by hand so destroyItem can remove the same view. Both
			// string arrays are indexed by position and need at least pageCount entries.
			View page = LayoutInflater.from(activity).inflate(R.layout.tutorial_page, container, false);
			((ImageView) page.findViewById(R.id.tutorial_image)).setImageResource(R.drawable.ic_launcher);
			((TextView) page.findViewById(R.id.tutorial_title)).setText(activity.getResources().getStringArray(R.array.lockerpro_tutorial_titles)[position]);
			((TextView) page.findViewById(R.id.tutorial_text)).setText(activity.getResources().getStringArray(R.array.lockerpro_tutorial_texts)[position]);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			return view == page;
		}
	}

	/** The button says "Upgrade" (or "Done" when no upgrade is offered) on the last page. */
	static class LockerProIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
		private final LockerProTutorialActivity activity;
		private final Button button;

		LockerProIndicatorListener(LockerProTutorialActivity activity, Button button) {
			this.activity = activity;
			this.button = button;
		}

		@Override
		public void onPageSelected(int position) {
			// Every page before the last shows the next label. The last shows done or upgrade,
			// using the same hidden check as the click listener.
			if (position < activity.pageCount - 1)
				button.setText(StringIds.tutorialNext);
			else
				button.setText(DeviceChecks.isUpgradeHidden(activity) ? StringIds.tutorialDone : StringIds.tutorialUpgrade);
		}
	}
}
