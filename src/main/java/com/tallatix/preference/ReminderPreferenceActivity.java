/*
 * Shows the reminder settings screen by loading its preference layout and binding its two list
 * preferences by key.
 */
package com.tallatix.preference;

import android.os.Bundle;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;

public class ReminderPreferenceActivity extends EnhancedPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.reminder_title));
		loadPreferences(PreferenceIds.reminder_preferences);
		bindListPreference("pref_reminder_times");
		bindListPreference("pref_reminder_delay");
	}

}
