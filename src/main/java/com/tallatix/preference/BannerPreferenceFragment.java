/*
 * Settings screen for banner notifications that runs in one of two modes, read from the launching
 * intent. Mode 0 covers heads-up banners and any other value covers the lock screen. The mode
 * picks the action bar title and the broadcast the floating button sends, and it is passed with
 * each key to PreferenceHelper's type-aware getters and setters, so each mode keeps its own
 * values. onCreate loads the XML and binds three preferences through the overridden bind methods.
 * onCreateView and onStart show the test button and an info bar only when pref_banner_enable is
 * set.
 */
package com.tallatix.preference;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.util.InfoBarUtils;

public class BannerPreferenceFragment extends BasePreferenceFragment {

    /**
     * Stays 0 (heads-up) until onCreate reads the intent extra; a launching intent without a
     * "mode" extra also gives 0.
     */
    private int mode = 0;

    /**
     * Replaces the base binding so the checkbox reads and writes through the mode-specific helpers
     * instead of plain or scoped keys; keys that are missing or locked by isPreferenceAllowed are
     * skipped.
     */
    @Override
    protected void bindCheckPreference(final String prefName,
                                       final PreferenceChangeCallback listener) {

        if (isPreferenceAllowed(prefName)) {
            CheckBoxPreference checkPref = (CheckBoxPreference) findPreference(prefName);
            if (checkPref != null) {
                checkPref.setChecked(PreferenceHelper.getBooleanForType(context, mode, prefName));
                checkPref
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object value) {

                                // The new value's text is compared with "true", so only a checked
                                // box stores true; the optional listener is notified only after
                                // the store call.
                                if (value.toString().equals(
                                        Boolean.TRUE.toString())) {
                                    PreferenceHelper.putBooleanForType(context, mode, prefName, true);
                                } else {
                                    PreferenceHelper.putBooleanForType(context, mode, prefName, false);
                                }
                                if (listener != null) {
                                    listener.onValueChanged(value);
                                }
                                // Returning true lets the checkbox take the new state.
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Unlike the base version, this one first sets the list value from the stored mode-specific
     * int, so the summary taken from getEntry matches what is saved; for example, a stored 3
     * selects the entry whose value is "3".
     */
    @Override
    protected void bindIntListPreference(final String prefName) {
        if (isPreferenceAllowed(prefName)) {
            final ListPreference list = (ListPreference) findPreference(prefName);
            if (list != null) {
                list.setValue(String.valueOf(PreferenceHelper.getIntForType(context, mode, prefName)));
                list.setSummary(list.getEntry());
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                                                       Object newValue) {
                        // Entry values must be integer strings, since parseInt throws on anything
                        // else. The summary is looked up from newValue because the list only takes
                        // the new value after this listener returns true.
                        PreferenceHelper.putIntForType(context, mode, prefName,
                                Integer.parseInt(newValue.toString()));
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read after super.onCreate, which sets the context that the bind calls below use.
        mode = getActivity().getIntent().getIntExtra("mode", 0);
        // The XML must be loaded before binding, because each bind looks its key up with
        // findPreference and skips keys that are missing, hidden or locked.
        loadPreferencesXml(R.xml.pref_banner);
        bindIntListPreference("pref_notification_maxlines");
        bindCheckPreference("pref_display_actions", null);
        bindCheckPreference("pref_display_summary", null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base view already holds the floating button; it is looked up again here so it can be
        // shown for test sends.
        setHasOptionsMenu(true);
        FloatingActionButton fab = (FloatingActionButton) view
                .findViewById(R.id.button_floating_action);
        fab.setVisibility(View.VISIBLE);
        if (!PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A click first dismisses the info bar shown in onStart, keyed by this class name,
                // then broadcasts a test request whose action depends on mode.
                InfoBarUtils.dismissInfoBar(BannerPreferenceFragment.this,
                        BannerPreferenceFragment.class.getName());
                if (mode == 0) {
                    Intent sendTest = new Intent(
                            "action_handle_test_notification");
                    context.sendBroadcast(sendTest);
                } else {
                    Intent sendTest = new Intent(
                            "action_test_lockscreen");
                    context.sendBroadcast(sendTest);
                }
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set on every resume, so it is restored when the screen comes back; any
        // non-zero mode gets the lock screen title.
        if (mode == 0) {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.pref_notification_appearance_headsup_title));
        } else {
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.pref_notification_appearance_lockscreen_title));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The info bar uses the same class-name key that the button's click dismisses, and it
        // appears only under the same pref_banner_enable condition as the button.
        if (PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            InfoBarUtils.showInfoBar(getActivity(),
                    BannerPreferenceFragment.class.getName(), getView(),
                    getString(R.string.message_notification_test_summary));
        }
    }
}
