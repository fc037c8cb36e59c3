/*
 * Shows the status bar settings screen by loading its preference layout and binding six
 * checkboxes, one for each status bar icon option: signal, battery, battery percentage, wifi,
 * alarm and bluetooth.
 */
package com.tallatix.preference;

import android.os.Bundle;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;

public class StatusbarPreferenceActivity extends EnhancedPreferenceActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.statusbar_title));
		loadPreferences(PreferenceIds.statusbar_preferences);

		bindCheckbox("pref_lockscreen_statusbar_icon_signal");
		bindCheckbox("pref_lockscreen_statusbar_icon_battery");
		bindCheckbox("pref_lockscreen_statusbar_icon_battery_percentage");
		bindCheckbox("pref_lockscreen_statusbar_icon_wifi");
		bindCheckbox("pref_lockscreen_statusbar_icon_alarm");
		bindCheckbox("pref_lockscreen_statusbar_icon_bluetooth");
	}
}
