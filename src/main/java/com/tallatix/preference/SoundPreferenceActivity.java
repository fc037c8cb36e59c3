/*
 * Shows the sound settings screen: it loads the preference layout and binds the notification sound
 * checkbox with a message text, the ringtone picker, the vibrate checkboxes and the vibration
 * pattern list.
 */
package com.tallatix.preference;

import android.os.Bundle;
import com.tallatix.PreferenceIds;
import com.tallatix.StringIds;

public class SoundPreferenceActivity extends EnhancedPreferenceActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(context.getText(StringIds.sound_title));
		loadPreferences(PreferenceIds.sound_preferences);

		bindCheckboxWithMessage(this, "pref_sound_notification", getString(StringIds.sound_notification_text));
		bindRingtonePreference("pref_sound_ringtone_uri");
		bindCheckbox("pref_sound_vibrate_notification");
		bindListPreference("pref_sound_vibrate_patern");
		bindCheckbox("pref_sound_vibrate_haptic");
	}
}
