package com.tallatix.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.ArrayResIds;
import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.system.DeviceChecks;
import com.tallatix.utils.ResourceUtils;
import com.viewpagerindicator.LinePageIndicator;

public class TutorialActivity extends Activity {

	private ViewPager pager;
	int pageCount;
	String[] pageKeys;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
		}
		
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.tutorial);
		
		// Set theme
		DeviceChecks.applyTheme(this, 2);

		// Update title
		setTitle(getString(StringIds.tutorialTitle));

		// Enabled transition on jellybean
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((RelativeLayout) findViewById(ViewIds.tutorialLayout)).getLayoutTransition().enableTransitionType(7);
		}

		// Get page resources
		pageKeys = getResources().getStringArray(ArrayResIds.tutorialPages);
		pageCount = pageKeys.length;

		// Get references
		final Button button = (Button) findViewById(ViewIds.tutorialButton);
		button.setOnClickListener(new TutorialButtonListener(this));

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pager.a(new TutorialPageListener(this));

		LinePageIndicator indicator = (LinePageIndicator) findViewById(ViewIds.tutorialIndicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new TutorialIndicatorListener(this, button));
	}

	// Menu handling
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Image of a page; the lite variant is preferred, the last page shows the upgrade
	int getPageImageId(int position) {
		int imageId;
		if (!DeviceChecks.isLite(getApplicationContext())
				|| (imageId = ResourceUtils.getDrawableId(getApplicationContext(),
				pageKeys[position] + "_lite")) == 0) {
			imageId = ResourceUtils.getDrawableId(getApplicationContext(), pageKeys[position]);
		}
		return !DeviceChecks.isUpgradeHidden(this) && DeviceChecks.isLite(this)
				&& position == pageCount - 1 ? ResourceUtils.getDrawableId(getApplicationContext(), "upgrade") : imageId;
	}

	// Text of a page, with placeholders replaced by their default texts
	String getPageText(int position) {
		String text = "";
		if (DeviceChecks.isLite(getApplicationContext())) {
			int textId = ResourceUtils.getStringId(getApplicationContext(),
					pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_text_lite");
			if (textId != 0) {
				text = getString(textId);
			} else {
				int fallbackId = ResourceUtils.getStringId(getApplicationContext(),
						pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_text");
				if (fallbackId != 0) {
					text = getString(fallbackId);
				}
			}
		} else {
			int textId = ResourceUtils.getStringId(getApplicationContext(),
					pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_text");
			if (textId != 0) {
				text = getString(textId);
			}
		}
		if (text.equals("[defaultdescription]")) {
			int descriptionId = ResourceUtils.getStringId(getApplicationContext(),
					"about_description_" + getString(StringIds.localeSuffix));
			if (descriptionId != 0) {
				text = getString(descriptionId);
			}
		} else if (text.equals("[defaultaccessibility]")) {
			text = getString(StringIds.accessibilityDescription, getString(StringIds.appName));
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				text = getString(StringIds.accessibilityDescriptionApi18, getString(StringIds.appName));
			}
		} else if (text.equals("[upgrade]")) {
			int upgradeId = ResourceUtils.getStringId(getApplicationContext(),
					"upgrade_" + getString(StringIds.localeSuffix));
			if (upgradeId != 0) {
				text = getString(upgradeId);
			}
		}
		return text;
	}

	// Title of a page, with placeholders replaced by their default titles
	String getPageTitle(int position) {
		String title = "";
		if (DeviceChecks.isLite(getApplicationContext())) {
			int titleId = ResourceUtils.getStringId(getApplicationContext(),
					pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_title_lite");
			if (titleId != 0) {
				title = getString(titleId);
			} else {
				int fallbackId = ResourceUtils.getStringId(getApplicationContext(),
						pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_title");
				if (fallbackId != 0) {
					title = getString(fallbackId);
				}
			}
		} else {
			int titleId = ResourceUtils.getStringId(getApplicationContext(),
					pageKeys[position] + "_" + getString(StringIds.localeSuffix) + "_title");
			if (titleId != 0) {
				title = getString(titleId);
			}
		}
		if (title.equals("[defaulttitle]")) {
			title = getString(StringIds.appNameFormat, getString(StringIds.appName));
		} else if (title.equals("[defaultaccessibilitytitle]")) {
			title = getString(StringIds.accessibilityTitle);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				title = getString(StringIds.accessibilityTitleApi18);
			}
		}
		return title;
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
