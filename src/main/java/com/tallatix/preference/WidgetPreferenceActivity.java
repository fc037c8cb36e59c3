/*
 * Builds the widget preference screen from XML, binding its entries through inherited helpers; the
 * clock style entry opens WidgetClockSelectorActivity. After an app is picked in the clock package
 * preference, its listener refreshes that preference's summary with the app's label.
 */
package com.tallatix.preference;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.tallatix.R;

public class WidgetPreferenceActivity extends EnhancedPreferenceActivity {
	AppSelectorPreference clockPackagePref; 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(context.getText(R.string.preferencesTitle));
		loadPreferences(R.xml.widgetPreferences);
		bindActivity("pref_widget_clock_style", WidgetClockSelectorActivity.class);

		bindSeekBar("pref_widget_banner_alpha");

		clockPackagePref = (AppSelectorPreference) findPreference("pref_widget_clock_package");
		clockPackagePref.setOnAppSelectedListener(new ClockPackageListener(this));

		bindCheckbox("pref_widget_hide_clock");
	}
	
	// Shows the label of the selected clock app as the preference summary
	static void updateClockPackageSummary(WidgetPreferenceActivity activity) {
		PackageManager pm = activity.context.getPackageManager();
		ApplicationInfo info = null;
		try {
			// A stored package that is not installed throws NameNotFoundException and leaves info
			// null.
			info = pm.getApplicationInfo(PreferenceHelper.getPreferenceString(activity.context, "pref_widget_clock_package"), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// app not installed, the summary stays empty
		}
		// A null info gives an empty summary instead of an app label.
		String label = (info != null ? pm.getApplicationLabel(info) : "").toString();
		activity.clockPackagePref.setSummary(label);
	}

	static class ClockPackageListener implements AppSelectorPreference.AppSelectedListener {
		private final WidgetPreferenceActivity activity;

		ClockPackageListener(WidgetPreferenceActivity activity) {
			this.activity = activity;
		}

		public void onAppSelected() {
			updateClockPackageSummary(activity);
		}
	}
}
