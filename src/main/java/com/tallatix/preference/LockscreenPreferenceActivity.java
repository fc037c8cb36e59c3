/*
 * Sets the title, loads the lock screen preference XML and binds each key. loadPreferences has to
 * run before the binds, because they look preferences up by key in what it loaded.
 */
package com.tallatix.preference;

import android.os.Bundle;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;

/**
 * The older lock screen settings, with the link to its status bar icons.
 */
public class LockscreenPreferenceActivity extends EnhancedPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.lockscreen_title));
		loadPreferences(PreferenceIds.lockscreen_preferences);

		bindCheckbox("pref_lockscreen_hide_statusbar");
		bindActivity("pref_lockscreen_statusbar_icons", StatusbarPreferenceActivity.class);
		bindCheckbox("lockscreen_nextalarm");
		bindCheckbox("pref_lockscreen_weather");
		bindCheckbox("pref_lockscreen_haptic");
	}
}
