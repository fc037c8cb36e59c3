/*
 * Shows the quiet time settings screen: it sets the title, tints the action bar on Android 4.0 and
 * later, loads the preference layout and binds the enable checkbox and the start and end values.
 */
package com.tallatix.preference;

import android.os.Build;
import android.os.Bundle;
import com.tallatix.AppInfo;
import com.tallatix.DrawableIds;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;
import com.tallatix.system.DeviceChecks;

public class QuietTimePreferenceActivity extends EnhancedPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.quiet_time_title));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionbar_background));
		}
		loadPreferences(PreferenceIds.quiet_time_preferences);
		setupActionBar();
		AppInfo.applyTaskDescription(this);

		bindCheckbox("pref_display_quiet_time_enable");
		// The start and end values are read from the shared preferences and passed in as the shown
		// value, with "2:0" and "5:0" used while nothing is stored.
		bindStringPreference("pref_display_quiet_time_start", DeviceChecks.getPrefs(context).getString("pref_display_quiet_time_start", "2:0"));
		bindStringPreference("pref_display_quiet_time_end", DeviceChecks.getPrefs(context).getString("pref_display_quiet_time_end", "5:0"));
	}
}
