/*
 * Lets the user pick a theme by swiping through one page per theme, and stores the key of each
 * page reached as the chosen theme. onCreate reads the intent extras into fields, using defaults
 * for any that are missing or empty. onResume rebuilds the parallel key and label lists and
 * attaches the pager, then moves to the stored theme. The adapter reads pageCount, themeKeys,
 * themeLabels and titlePosition from the activity. The page listener writes the selected key back
 * to preferences, scoped to the target package when one was given.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.system.SystemUtils;
import com.tallatix.theme.ThemeUtils;
import com.viewpagerindicator.LinePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class ThemeSelectorActivity extends Activity {
	/**
	 * Only the exact value "top" puts page titles at the top; any other value, including the
	 * default "bottom", puts them at the bottom.
	 */
	String titlePosition;
	String themePrefix;
	private ViewPager viewPager;
	private ThemePagerAdapter pagerAdapter;
	/**
	 * Copied from themeKeys.size() in onResume before the adapter is built, so getCount matches
	 * the lists the adapter indexes.
	 */
	int pageCount;
	/**
	 * Replaced in onCreate by the "package" extra, which may be null; null and "" both mean a
	 * global rather than per-app selection.
	 */
	String packageName = "";
	String settingKey;
	private boolean storeLink = false;
	private String defaultTheme;
	private String currentTheme;
	String type = "";
	Context context;
	/**
	 * themeKeys and themeLabels are parallel: the label at index i names the key at index i, and
	 * pages use the same index.
	 */
	ArrayList<String> themeKeys;
	ArrayList<String> themeLabels;
	int selectedIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionBarDrawable));
		}

		// The first entry of the theme array is the default theme, whose name labels the "default"
		// page in per-app mode. An empty array throws here.
		defaultTheme = context.getResources().getStringArray(getIntent().getIntExtra("theme_resource", R.array.themeArrayRes))[0];
		packageName = getIntent().getStringExtra("package");

		setContentView(R.layout.themeSelectorLayout);
		AppInfo.applyTaskDescription(this);

		if(getIntent().getStringExtra("title") != null && !getIntent().getStringExtra("title").equals("")) {
			setTitle(getIntent().getStringExtra("title"));
		} else {
			setTitle(context.getString(R.string.defaultTitle));
		}
		
		if(getIntent().getStringExtra("setting") != null && !getIntent().getStringExtra("setting").equals("")) {
			settingKey = getIntent().getStringExtra("setting");
		} else {
			settingKey = "pref_theme";
		}

		if(getIntent().getStringExtra("theme_prefix") != null && !getIntent().getStringExtra("theme_prefix").equals("")) {
			themePrefix = getIntent().getStringExtra("theme_prefix");
		} else {
			themePrefix = "theme";
		}

		if(!TextUtils.isEmpty(getIntent().getStringExtra("titleposition"))) {
			titlePosition = getIntent().getStringExtra("titleposition");
		} else {
			titlePosition = "bottom";
		}
			
		// Read only by onCreateOptionsMenu, which shows the store menu only when this is true.
		storeLink = getIntent().getBooleanExtra("storelink", false);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else if (item.getItemId() == R.id.storeMenuItemId) {
			Intent storeIntent;
			String storeSearch = "";
			// The search query depends on which app SystemUtils reports; if it reports neither,
			// the URI is built from an empty string.
			if (SystemUtils.isNotificationToaster(context)) {
				storeSearch = "market://search?q=notificationtoaster.theme";
			} else if (SystemUtils.isPopupNotifications(context)) {
				storeSearch = "market://search?q=popupnotifications.theme";
			}
			storeIntent = new Intent(Intent.ACTION_VIEW);
			storeIntent.setData(Uri.parse(storeSearch));
			storeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// A device with no app for the market URI throws ActivityNotFoundException, which is
			// shown as a toast instead of crashing.
			try {
				context.startActivity(storeIntent);
			} catch (android.content.ActivityNotFoundException e) {
				Toast.makeText(context, R.string.storeNotFoundText, Toast.LENGTH_LONG).show();
			}
		}

		return super.onOptionsItemSelected(item);
	};

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		if(storeLink) {
			getMenuInflater().inflate(R.menu.themeMenu, menu);
		}
		return super.onCreateOptionsMenu(menu);
	};

	@Override
	protected void onResume() {
		super.onResume();

		PackageManager pm = context.getPackageManager();

		List<CharSequence> appNames = new ArrayList<CharSequence>();
		List<String> appPackages = new ArrayList<String>();
		List<ApplicationInfo> appList = pm.getInstalledApplications(0);

		String[] themeRes = context.getResources().getStringArray(getIntent().getIntExtra("theme_resource", R.array.themeArrayRes));
		String[] themeNames = context.getResources().getStringArray(getIntent().getIntExtra("theme_names_resource", R.array.themeNamesArrayRes));
		Boolean found = false;

		// installed theme packages that are not already among the bundled themes
		for (ApplicationInfo app : appList) {
			if (ThemeUtils.isTheme(context, app.packageName)) {
				// Reset for each theme app, so a match for one package does not hide the next.
				found = false;
				for(String res : themeRes) {
					if(app.packageName.equals(res)) {
						found = true;
					}
				}
				if(!found) {
					appNames.add(ThemeUtils.getThemeName(context, app.packageName));
					appPackages.add(app.packageName);
				}
			}
		}

		themeKeys = new ArrayList<String>();
		themeLabels = new ArrayList<String>();

		// a per-app selection also offers the default theme
		if (packageName != null && !"".equals(packageName)) {
			themeKeys.add("default");
			themeLabels.add(ThemeUtils.getThemeName(context, defaultTheme));
		}
		
		// Page order is the optional "default", then bundled themes, then installed ones. For
		// example, with a package, 3 bundled and 2 extra installed themes, there are 6 pages: 0 is
		// default, 1–3 are bundled, and 4–5 are installed.
		for(int i=0; i<themeRes.length; i++) {
			themeKeys.add(themeRes[i]);
			themeLabels.add(themeNames[i]);
		}

		for (int i = 0; i < appNames.size(); i++) {
			themeKeys.add(appPackages.get(i));
			themeLabels.add(appNames.get(i).toString());
		}

		pageCount = themeKeys.size();
		pagerAdapter = new ThemePagerAdapter(this);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setAdapter(pagerAdapter);
		LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.pageIndicator);
		viewPager.setAnimationCacheEnabled(false);
		indicator.setViewPager(viewPager);
		// The listener is registered on the indicator, which is bound to the pager on the previous
		// line and passes page changes on.
		indicator.setOnPageChangeListener(new ThemePageChangeListener(this));

		if (packageName != null && !"".equals(packageName)) {
			if (SystemUtils.supportsThemeTypes(context)) {
				// With theme types, only "banner" and "alert" load a stored value; any other type
				// leaves currentTheme unchanged.
				type = getIntent().getStringExtra("type");

				if ("banner".equals(type)) {
					currentTheme = PreferenceHelper.getScopedString(context, packageName, "pref_spec_theme_banner");
				} else if ("alert".equals(type)) {
					currentTheme = PreferenceHelper.getScopedString(context, packageName, "pref_spec_theme_alert");
				}
			} else {
				currentTheme = PreferenceHelper.getScopedString(context, packageName, "pref_spec_theme");
			}
		} else {
			SharedPreferences prefs = AppInfo.getPreferences(context);
			currentTheme = prefs.getString(settingKey, "");
		}

		// An unknown value, such as null, "" or an uninstalled theme package, falls back to the
		// first page.
		if (themeKeys.contains(currentTheme)) {
			indicator.setCurrentItem(themeKeys.indexOf(currentTheme));
		} else {
			indicator.setCurrentItem(0);
		}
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

	/** One page per theme, showing its name at the top or bottom (titlePosition). */
	static class ThemePagerAdapter extends PagerAdapter {
		private final ThemeSelectorActivity activity;

		ThemePagerAdapter(ThemeSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return activity.pageCount;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			TextView page = (TextView) LayoutInflater.from(activity).inflate(R.layout.theme_selector_page, container, false);
			page.setText(activity.themeLabels.get(position));
			// The title is centred horizontally and pinned vertically according to titlePosition.
			page.setGravity(Gravity.CENTER_HORIZONTAL | ("top".equals(activity.titlePosition) ? Gravity.TOP : Gravity.BOTTOM));
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object page) {
			container.removeView((View) page);
		}

		@Override
		public boolean isViewFromObject(View view, Object page) {
			// Each page object is its own view, so identity comparison is enough.
			return view == page;
		}
	}

	/** The theme shown is the one chosen: for the app given, or in the setting. */
	static class ThemePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final ThemeSelectorActivity activity;

		ThemePageChangeListener(ThemeSelectorActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.selectedIndex = position;
			// The key is written under settingKey: scoped to packageName in per-app mode,
			// otherwise globally.
			if (activity.packageName != null && !"".equals(activity.packageName)) {
				PreferenceHelper.putScopedString(activity, activity.packageName, activity.settingKey, activity.themeKeys.get(position));
			} else {
				PreferenceHelper.putString(activity, activity.settingKey, activity.themeKeys.get(position));
			}
		}
	}
}
