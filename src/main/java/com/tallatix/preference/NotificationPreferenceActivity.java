/*
 * Titles the screen, loads the notification preference XML, and then binds two check boxes and the
 * privacy list, which need that XML to be loaded already.
 */
package com.tallatix.preference;

import android.os.Bundle;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;

/**
 * The older notification settings: waking the screen and privacy.
 */
public class NotificationPreferenceActivity extends EnhancedPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.notifications_title));
		loadPreferences(PreferenceIds.notification_preferences);

		bindCheckbox("pref_display_wake");
		bindCheckbox("pref_display_pocket");
		bindListPreference("pref_display_privacy");
	}
}
