/*
 * Preference screen for reminder alerts: ringtone, vibration and vibration pattern, plus a
 * floating button that broadcasts a request to test sound and vibration. onCreate loads the
 * preferences from XML and binds them through helpers of the base class. The ringtone picker's
 * answer comes back through onActivityResult, which stores the chosen URI and refreshes that
 * preference's summary. This class's info bar is shown on every start and dismissed when the test
 * button is pressed.
 */
package com.tallatix.reminder;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.RingtoneHelper;
import com.tallatix.util.InfoBarUtils;

public class ReminderPreferenceFragment extends BasePreferenceFragment {
	private View rootView;

	/**
	 * Only acts when the base class allows the pattern preference and the preference exists. The
	 * summary starts as the entry for the current value.
	 */
	private void setupVibratePattern() {
		if (isPreferenceAllowed("pref_reminder_vibrate_pattern")) {
			ListPreference patternPref = (ListPreference) findPreference(
					"pref_reminder_vibrate_pattern");
			if (patternPref != null) {
				patternPref.setSummary(patternPref.getEntry());
				patternPref.setOnPreferenceChangeListener( new Preference.OnPreferenceChangeListener() {
					@Override
					public boolean onPreferenceChange(Preference preference,
							final Object newValue) {
						// Writes the value through PreferenceHelper and sets the summary to the
						// entry matching the new value. Returning true also lets the preference
						// apply the change.
						PreferenceHelper.putString(context,
								"pref_reminder_vibrate_pattern",
								newValue.toString());
						preference.setSummary(getEntryForValue(
								(ListPreference) preference,
								newValue.toString()));
						return true;
					}
				});
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Every result that carries extras is handled as a ringtone pick, whatever its request or
		// result code.
		if (intent != null && intent.getExtras() != null) {
			Uri value = intent
					.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
			String newUri = "";
			// A null picked URI, as for a silent choice, is stored as an empty string.
			if (value != null) {
				newUri = value.toString();
			} else {
				newUri = "";
			}

			PreferenceHelper.putString(context, "pref_reminder_ringtone_uri",
					newUri.toString());
			findPreference("pref_reminder_ringtone_uri")
			.setSummary(
					RingtoneHelper
							.getSelectedRingtoneTitle(
									context,
									"pref_reminder_ringtone_uri"));

			new RingtoneManager(context).stopPreviousRingtone();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.pref_reminder);

		bindPaidToggle(getActivity(), "pref_reminder_ringtone",
				getString(R.string.pref_sound_notification_disclaimer));

		bindRingtonePreference("pref_reminder_ringtone_uri");
		bindCheckPreferenceSimple("pref_reminder_vibrate");

		setupVibratePattern();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The floating button is looked up in the view the base class builds, so that layout must
		// contain it.
		rootView = super.onCreateView(inflater, container, savedInstanceState);
		setHasOptionsMenu(true);

		// Floating action button
		FloatingActionButton fab = (FloatingActionButton) rootView
				.findViewById(R.id.button_floating_action);
		fab.setVisibility(View.VISIBLE);
		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InfoBarUtils.dismissInfoBar(ReminderPreferenceFragment.this,
						ReminderPreferenceFragment.class.getName());

				final Intent intent = new Intent(
						"action_test_reminder_sound_vibration");
				context.sendBroadcast(intent);
			}

		});

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Requires an AppCompatActivity host. The title is set again on every resume.
		ActionBar actionBar = ((AppCompatActivity) getActivity())
				.getSupportActionBar();
		actionBar.setTitle(getString(R.string.reminders_title));
	}

	@Override
	public void onStart() {
		super.onStart();

		// Display info bar
		InfoBarUtils.showInfoBar(getActivity(),
				ReminderPreferenceFragment.class.getName(), getView(),
				getString(R.string.message_reminder_summary));
	}

}
