/*
 * Shows the reminder settings screen by placing a new ReminderPreferenceFragment in the layout's
 * fragment_container each time the activity is created.
 */
package com.tallatix.reminder;

import android.os.Bundle;

import com.tallatix.BaseActivity;
import com.tallatix.R;

/**
 * Hosts ReminderPreferenceFragment in fragment_container.
 */
public class ReminderPreferenceActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// replace drops any fragment already in the container, so only one settings fragment is
		// shown at a time.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fragment_container, new ReminderPreferenceFragment()).commit();
	}
}
