/*
 * Shows each widget clock style as a swipeable live preview and saves the one on screen when the
 * apply menu item is chosen. onCreate loads the style names from a resource array, builds the
 * pager and opens on the stored style. The page listener only records the visible index in
 * selectedPosition. onOptionsItemSelected saves clockStyles at that index under one of two keys,
 * chosen by SystemUtils.useClockPackage, the same test onCreate uses when reading.
 * setupClockPreview fills each page with the current time, date and next alarm.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.text.style.StyleSpan;
import android.text.style.TypefaceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.R;
import com.tallatix.system.SystemUtils;
import com.tallatix.util.TimeUtils;
import com.viewpagerindicator.UnderlinePageIndicator;

import java.util.Locale;

public class WidgetClockSelectorActivity extends Activity {
	private Context context;
	private ViewPager viewPager;
	private ClockPagerAdapter pagerAdapter;
	/**
	 * This stays 0 until the page listener reports a page, and it indexes clockStyles when
	 * applying.
	 */
	int selectedPosition;
	String[] clockStyles;
	int pageCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar and window background are set up before super.onCreate.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.widgetActionBarDrawable));
			getWindow().setBackgroundDrawableResource(R.drawable.windowBackgroundDrawable);
		};
		
		super.onCreate(savedInstanceState);
		context = this;
		clockStyles = context.getResources().getStringArray(R.array.clockStylesArrayRes);
		pageCount = clockStyles.length;
		setContentView(R.layout.widgetClockLayout);
		setTitle(context.getString(R.string.widgetClockTitle));
		
		pagerAdapter = new ClockPagerAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		UnderlinePageIndicator indicator = (UnderlinePageIndicator)findViewById(R.id.pageIndicator);
		viewPager.setAnimationCacheEnabled(false);
		indicator.setViewPager(viewPager);
		indicator.setOnPageChangeListener(new ClockPageChangeListener(this));

		final String key;
		String currentClockStyle = "";
		int currentItem = 0;
		
		// Both branches read the stored value the same way and differ only in the key. The apply
		// handler repeats this test so that it writes the key that was read.
		if(SystemUtils.useClockPackage(context)) {
			key = "pref_widget_clock_package";
			currentClockStyle = PreferenceHelper.getPreferenceString(context, key);
		} else {
			key = "pref_widget_clock_style";
			currentClockStyle = PreferenceHelper.getPreferenceString(context, key);
		};
	
		// The last matching style wins, and no match leaves page 0. For example, styles {clock1,
		// clock2, clock3} with "clock2" stored opens page 1.
		int count = 0;
		for (String clockStyle : clockStyles) {
			if(clockStyle.equals(currentClockStyle)) {
				currentItem = count;
			}
			count++;
		}
		indicator.setCurrentItem(currentItem);
	}

	// Renders a preview of the given clock style into a page layout
	static void setupClockPreview(WidgetClockSelectorActivity activity, String style, LinearLayout layout) {
		layout.setClickable(false);
		Time time = new Time();
		time.setToNow();

		String hourFormat;
		if (!DateFormat.is24HourFormat(activity)) {
			// %l is a space-padded 12-hour field, so 9 o'clock formats as " 9". The spaces are
			// stripped below to give "9"; %H gives "09".
			hourFormat = "%l";
		} else {
			hourFormat = "%H";
		}

		boolean boldHours;
		boolean boldMinutes;
		if (style.equals("clock2")) {
			boldHours = false;
			boldMinutes = false;
		} else if (style.equals("clock3")) {
			boldHours = true;
			boldMinutes = true;
		} else {
			boldHours = true;
			boldMinutes = false;
		}

		TextView hoursText = (TextView) layout.findViewById(R.id.clockHours);
		TextView minutesText = (TextView) layout.findViewById(R.id.clockMinutes);
		TextView dateText = (TextView) layout.findViewById(R.id.clockDate);

		hoursText.setText(time.format(hourFormat).replaceAll(" ", ""));
		minutesText.setText(time.format(":%M"));
		dateText.setText(TimeUtils.getTodayDateString(activity).toUpperCase(Locale.getDefault()));

		// A null or empty next-alarm setting hides both the alarm icon and the alarm text.
		String nextAlarm = Settings.System.getString(activity.getContentResolver(), "next_alarm_formatted");
		if (nextAlarm != null && !nextAlarm.equals("")) {
			layout.findViewById(R.id.alarmText).setVisibility(View.VISIBLE);
			layout.findViewById(R.id.alarmIcon).setVisibility(View.VISIBLE);
			((TextView) layout.findViewById(R.id.alarmText)).setText(nextAlarm.toUpperCase(Locale.getDefault()));
		} else {
			layout.findViewById(R.id.alarmIcon).setVisibility(View.GONE);
			layout.findViewById(R.id.alarmText).setVisibility(View.GONE);
		}

		hoursText.setTextColor(Color.WHITE);
		minutesText.setTextColor(Color.WHITE);
		dateText.setTextColor(Color.WHITE);
		dateText.setVisibility(View.VISIBLE);

		// The hours are formatted again, and the styled span below replaces the plain text set
		// earlier.
		String hours = time.format(hourFormat).replaceAll(" ", "");
		SpannableString hoursSpan = new SpannableString(hours);
		if (boldHours) {
			hoursSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, hours.length(), 0);
			hoursSpan.setSpan(new TypefaceSpan("sans-serif"), 0, hours.length(), 0);
		} else {
			hoursSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, hours.length(), 0);
			hoursSpan.setSpan(new TypefaceSpan("sans-serif-thin"), 0, hours.length(), 0);
		}
		hoursText.setText(hoursSpan);

		String minutes = time.format(":%M");
		SpannableString minutesSpan = new SpannableString(minutes);
		if (boldMinutes) {
			minutesSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, minutes.length(), 0);
			minutesSpan.setSpan(new TypefaceSpan("sans-serif"), 0, minutes.length(), 0);
		} else {
			minutesSpan.setSpan(new StyleSpan(Typeface.NORMAL), 0, minutes.length(), 0);
			minutesSpan.setSpan(new TypefaceSpan("sans-serif-thin"), 0, minutes.length(), 0);
		}
		minutesText.setText(minutesSpan);
	}
	
	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.applyMenuItemId) {
			if (SystemUtils.useClockPackage(context)) {
				// The style at the last selected page is stored, then the screen closes.
				PreferenceHelper.putString(context, "pref_widget_clock_package", clockStyles[selectedPosition]);
			} else {
				PreferenceHelper.putString(context, "pref_widget_clock_style", clockStyles[selectedPosition]);
			}
			finish();
		}

		return super.onOptionsItemSelected(item);
	};

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		getMenuInflater().inflate(R.menu.widgetMenu, menu);
		return super.onCreateOptionsMenu(menu);
	};
	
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

	/** One clock preview per style. */
	static class ClockPagerAdapter extends PagerAdapter {
		private final WidgetClockSelectorActivity activity;

		ClockPagerAdapter(WidgetClockSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			LinearLayout page = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.widget_clock_page, container, false);
			setupClockPreview(activity, activity.clockStyles[position], page);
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

	/**
	 * Only the position is recorded; nothing is saved until apply is chosen.
	 */
	static class ClockPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final WidgetClockSelectorActivity activity;

		ClockPageChangeListener(WidgetClockSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.selectedPosition = position;
		}
	}
}
