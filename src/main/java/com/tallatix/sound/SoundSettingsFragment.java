/*
 * Sound settings screen. It binds the sound, ringtone, vibration and haptic preferences from the
 * pref_sound XML through the base-class helpers, and keeps the vibrate pattern list's summary in
 * step with its value. It stores the ringtone chosen in the system picker and refreshes that row's
 * summary. A floating button broadcasts a request to test sound and vibration.
 */
package com.tallatix.sound;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.InfoBarUtils;

public class SoundSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Loaded first, so that findPreference in setupVibratePattern can find the list entry.
        loadPreferencesXml(R.xml.pref_sound);

        bindPaidToggle(getActivity(), "pref_sound_notification", getString(R.string.pref_sound_notification_disclaimer));

        bindRingtonePreference("pref_sound_ringtone_uri");

        bindCheckPreferenceSimple("pref_sound_vibrate_notification");

        setupVibratePattern();

        bindCheckPreferenceSimple("pref_sound_vibrate_haptic");

    }

    private void setupVibratePattern() {
        // Runs only when the base class allows the key, and the null check skips a list preference
        // that is missing from the XML.
        if (isPreferenceAllowed("pref_sound_vibrate_patern")) {
            ListPreference list = (ListPreference) findPreference("pref_sound_vibrate_patern");
            if (list != null) {
                // The summary starts as the entry label of the current value, and the listener
                // below updates it on each change.
                list.setSummary(list.getEntry());
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Writes the new value to the same key VibrationHelper reads the pattern from.
                        PreferenceHelper.putString(context, "pref_sound_vibrate_patern", newValue.toString());
                        preference.setSummary(getEntryForValue((ListPreference) preference, newValue.toString()));
                        // Returning true lets the ListPreference accept and store the new value as
                        // well.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result that carries extras updates the stored ringtone, so a result with no data
        // changes nothing.
        if (data != null && data.getExtras() != null) {
            Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String path = "";
            // A null picked URI is stored as an empty string, which RingtoneHelper reads as the
            // system default notification sound.
            if (ringtone != null) path = ringtone.toString();
            PreferenceHelper.putString(context, "pref_sound_ringtone_uri", path);
            findPreference("pref_sound_ringtone_uri").setSummary(RingtoneHelper.getSelectedRingtoneTitle(context, "pref_sound_ringtone_uri"));
            new RingtoneManager(context).stopPreviousRingtone();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which adds the more-apps item.
        setHasOptionsMenu(true);
        FloatingActionButton fab = (FloatingActionButton)rootView.findViewById(R.id.button_floating_action);
        fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoBarUtils.dismissInfoBar(SoundSettingsFragment.this, "infobar_fragment_sound");
                new NotificationItem(null, null);
                // The screen only sends the action_test_sound_vibration broadcast; whichever
                // receiver handles that action runs the test.
                Intent intent = new Intent("action_test_sound_vibration");
                context.sendBroadcast(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.section_sound));
    }

    @Override
    public void onStart() {
        super.onStart();
        // The info bar keyed infobar_fragment_sound is shown on each start and is dismissed by the
        // test button.
        InfoBarUtils.showInfoBar(getActivity(), "infobar_fragment_sound", getView(), getString(R.string.message_sound_summary));
    }
}
