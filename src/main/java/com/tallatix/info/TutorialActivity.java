/*
 * Shows a tutorial whose pages come from the tutorialPages string array. Each entry is a key from
 * which drawable and string resource names are built and resolved at runtime through
 * ResourceUtils, where an id of 0 means no such resource. When AppInfo reports an upgrade needed,
 * _lite variants are tried first and the last page can show the upgrade image. Titles and texts
 * may be placeholder tokens, which are swapped for shared strings. The adapter calls the three
 * page getters per position, and pageCount, the array's length, bounds the pager, the button and
 * the label logic.
 */
package com.tallatix.info;

import android.app.Activity;
import android.animation.LayoutTransition;
import android.os.Build;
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
import com.tallatix.ArrayResIds;
import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.R;
import com.tallatix.system.DeviceChecks;
import com.tallatix.utils.ResourceUtils;
import com.viewpagerindicator.LinePageIndicator;

public class TutorialActivity extends Activity {

	private ViewPager pager;
	/**
	 * Equals pageKeys.length and is set in onCreate before the adapter, which reports it from
	 * getCount.
	 */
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
		AppInfo.applyTaskDescription(this);

		// Update title
		setTitle(getString(StringIds.tutorialTitle));

		// Enabled transition on jellybean
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			((RelativeLayout) findViewById(ViewIds.tutorialLayout)).getLayoutTransition().enableTransitionType(LayoutTransition.CHANGING);
		}

		// Get page resources
		pageKeys = getResources().getStringArray(ArrayResIds.tutorialPages);
		// An empty array gives zero pages, and the button's first click then finishes the
		// activity.
		pageCount = pageKeys.length;

		// Get references
		final Button button = (Button) findViewById(ViewIds.tutorialButton);
		button.setOnClickListener(new TutorialButtonListener(this));

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pager.setAdapter(new TutorialPagerAdapter(this));

		LinePageIndicator indicator = (LinePageIndicator) findViewById(ViewIds.tutorialIndicator);
		indicator.setViewPager(pager);
		indicator.setOnPageChangeListener(new TutorialIndicatorListener(this, button));
	}

	// Menu handling
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The up item closes the tutorial, and the super call still runs afterwards.
			this.finish();
			break;
		}

		return super.onOptionsItemSelected(item);
	}

	// Image of a page; the lite variant is preferred, the last page shows the upgrade
	int getPageImageId(int position) {
		int imageId;
		// For key k with an upgrade needed, drawable k_lite is tried first, and a 0 id falls back
		// to k; without an upgrade needed, the short-circuit skips the lite lookup. Then, on the
		// last page of an app that needs the upgrade and does not hide it, the upgrade drawable
		// replaces that result.
		if (!AppInfo.isUpgradeNeeded(getApplicationContext())
				|| (imageId = ResourceUtils.getDrawableId(getApplicationContext(),
				pageKeys[position] + "_lite")) == 0) {
			imageId = ResourceUtils.getDrawableId(getApplicationContext(), pageKeys[position]);
		}
		return !DeviceChecks.isUpgradeHidden(this) && AppInfo.isUpgradeNeeded(this)
				&& position == pageCount - 1 ? ResourceUtils.getDrawableId(getApplicationContext(), "upgrade") : imageId;
	}

	// Text of a page, with placeholders replaced by their default texts
	String getPageText(int position) {
		String text = "";
		// Lookup chain for key k and locale suffix s: with an upgrade needed, k_s_text_lite, then
		// k_s_text; otherwise only k_s_text. If nothing resolves, the page text is empty.
		if (AppInfo.isUpgradeNeeded(getApplicationContext())) {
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
		// A placeholder is replaced only when it is the whole resolved text. A placeholder whose
		// target string is missing is returned unchanged.
		if (text.equals("[defaultdescription]")) {
			int descriptionId = ResourceUtils.getStringId(getApplicationContext(),
					"about_description_" + getString(StringIds.localeSuffix));
			if (descriptionId != 0) {
				text = getString(descriptionId);
			}
		} else if (text.equals("[defaultaccessibility]")) {
			// Formatted with the app name. From API 18 on, the result is replaced by the API-18
			// string, so the first value is kept only on older versions.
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
		// Same lookup chain as getPageText, with _title_lite and _title suffixes.
		if (AppInfo.isUpgradeNeeded(getApplicationContext())) {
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
		// [defaulttitle] becomes the app name format applied to the app name, and the
		// accessibility title follows the same API-18 rule as the text.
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
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}

	/** Next page; the last one closes the tutorial. */
	static class TutorialButtonListener implements View.OnClickListener {
		private final TutorialActivity activity;

		TutorialButtonListener(TutorialActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// With four page keys, clicks on pages 0 to 2 advance and a click on page 3 finishes
			// the activity.
			if (activity.pager.getCurrentItem() < activity.pageCount - 1)
				activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
			else
				activity.finish();
		}
	}

	/** The pages: image, title and text of each page key. */
	static class TutorialPagerAdapter extends PagerAdapter {
		private final TutorialActivity activity;

		TutorialPagerAdapter(TutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Inflated unattached and added by hand; image, title and text are resolved anew each
			// time a page is instantiated.
			View page = LayoutInflater.from(activity).inflate(R.layout.tutorial_page, container, false);
			((ImageView) page.findViewById(R.id.tutorial_image)).setImageResource(activity.getPageImageId(position));
			((TextView) page.findViewById(R.id.tutorial_title)).setText(activity.getPageTitle(position));
			((TextView) page.findViewById(R.id.tutorial_text)).setText(activity.getPageText(position));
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

	/** The button says "Done" on the last page. */
	static class TutorialIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
		private final TutorialActivity activity;
		private final Button button;

		TutorialIndicatorListener(TutorialActivity activity, Button button) {
			this.activity = activity;
			this.button = button;
		}

		@Override
		public void onPageSelected(int position) {
			// Only the last page, index pageCount - 1, gets the done label.
			button.setText(position == activity.pageCount - 1 ? StringIds.tutorialDone : StringIds.tutorialNext);
		}
	}
}
