/*
 * Shows a tutorial whose ViewPager pages are empty views. Swiping only feeds the indicator
 * listener, which updates the activity's own views: the matching slide image, the logo on the
 * first page, the page title and the button label. pageCount is a static field read by all three
 * nested classes, and onCreate lowers it to 3 below KitKat before the adapter is attached. The
 * button moves forward one page and closes the tutorial from the last one.
 */
package com.tallatix.info;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.LayoutIds;
import com.tallatix.R;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.viewpagerindicator.CirclePageIndicator;

public class SexyTutorialActivity extends Activity {

	private ViewPager pager;
	private CirclePageIndicator pageIndicator;
	/**
	 * Because the field is static, a value set by one onCreate stays for later instances in the
	 * same process.
	 */
	static int pageCount = 4;
	ImageView slideOneImage;
	ImageView slideTwoImage;
	ImageView slideThreeImage;
	ImageView slideFourImage;
	ImageView slideFiveImage;
	TextView titleText;
	TextView descriptionText;
	Button button;
	ImageView logoImage;
	Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.sexyTutorial);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			pageCount = 3;

		context = getApplicationContext();

		pager = (ViewPager) findViewById(ViewIds.tutorialPager);
		pageIndicator = (CirclePageIndicator) findViewById(ViewIds.tutorialIndicator);
		slideOneImage = (ImageView) findViewById(ViewIds.slideOneImage);
		slideTwoImage = (ImageView) findViewById(ViewIds.slideTwoImage);
		slideThreeImage = (ImageView) findViewById(ViewIds.slideThreeImage);
		slideFourImage = (ImageView) findViewById(ViewIds.slideFourImage);
		slideFiveImage = (ImageView) findViewById(ViewIds.slideFiveImage);

		logoImage = (ImageView) findViewById(ViewIds.logoImage);
		button = (Button) findViewById(ViewIds.tutorialButton);
		titleText = (TextView) findViewById(ViewIds.titleText);
		descriptionText = (TextView) findViewById(ViewIds.descriptionText);
		
		//description format
		descriptionText.setText(getString(StringIds.appNameFormat, getApplicationInfo().loadLabel(getPackageManager())));

		button.setOnClickListener(new SexyTutorialButtonListener(this));
		pager.setAdapter(new SexyTutorialPagerAdapter(this));

		pageIndicator.setViewPager(pager);
		pageIndicator.setOnPageChangeListener(new SexyTutorialIndicatorListener(this));
	}

	/** Next page; the last one closes the tutorial. */
	static class SexyTutorialButtonListener implements View.OnClickListener {
		private final SexyTutorialActivity activity;

		SexyTutorialButtonListener(SexyTutorialActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			// The same static pageCount decides the last page here and in the indicator listener,
			// so the button's label and its behaviour agree.
			if (activity.pager.getCurrentItem() < pageCount - 1)
				activity.pager.setCurrentItem(activity.pager.getCurrentItem() + 1);
			else
				activity.finish();
		}
	}

	/** The pages are see-through: the activity's slide images behind them show each page. */
	static class SexyTutorialPagerAdapter extends PagerAdapter {
		private final SexyTutorialActivity activity;

		SexyTutorialPagerAdapter(SexyTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page is a bare View, matched back by identity in isViewFromObject and removed
			// in destroyItem.
			View page = new View(activity);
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

	/** Shows the slide image of the page (the logo stays with the first) and its title. */
	static class SexyTutorialIndicatorListener extends ViewPager.SimpleOnPageChangeListener {
		private final SexyTutorialActivity activity;

		SexyTutorialIndicatorListener(SexyTutorialActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			// There are always five slides, whatever pageCount is. With pageCount 4 the fifth
			// slide is never selected, so once any page is chosen it stays invisible.
			ImageView[] slides = { activity.slideOneImage, activity.slideTwoImage, activity.slideThreeImage,
					activity.slideFourImage, activity.slideFiveImage };
			for (int i = 0; i < slides.length; i++)
				slides[i].setVisibility(i == position ? View.VISIBLE : View.INVISIBLE);
			activity.logoImage.setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
			// The titles array is indexed by position and needs at least pageCount entries.
			activity.titleText.setText(activity.getResources().getStringArray(R.array.sexy_tutorial_titles)[position]);
			// With pageCount 4, page 3 gets the done label; below KitKat, page 2 does, and the
			// button's click then finishes the activity.
			activity.button.setText(position == pageCount - 1 ? StringIds.tutorialDone : StringIds.tutorialNext);
		}
	}
}
