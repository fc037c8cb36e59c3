/*
 * Builds the per-app settings screen for the package named in the hosting activity's intent,
 * storing each value under that package's scope through PreferenceHelper. Several list settings
 * are three-way: a stored -1 follows a global boolean, 1 turns a feature on and any other value
 * turns it off, and each choice enables or disables related preferences. setupDependentPreference
 * applies this rule on load and on change, and updateSoundPreferences reapplies it to the sound
 * controls on each resume. An action-bar switch stores whether this app's specific settings are on
 * and enables or disables the screen. The info bar, the switch and the floating test button all
 * consult the banner setting.
 */
package com.tallatix.specific;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.preference.FilterDialog;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.RingtoneHelper;
import com.tallatix.util.InfoBarUtils;
import com.tallatix.util.LogUtils;
import com.tallatix.view.InfoBarView;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class SpecificPreferenceFragment extends BasePreferenceFragment {

    /**
     * Package whose settings are shown, read once in onCreate; every scoped read and write uses
     * it, and scoped keys take the form packageName:key.
     */
    private String packageName;
    private View rootView;
    /**
     * Set in onStart only when pref_banner_enable is on, so it stays null otherwise and every use
     * is null-checked.
     */
    private InfoBarView infoBarView;

    private InfoBarView getInfoBarView() {
        return infoBarView;
    }

    /**
     * Applies the three-way rule to one list. With a scope, the shown value comes from the scoped
     * int; without one, the list keeps its own stored entry. Each key in enableKeys and
     * disableKeys must exist on this screen, because findPreference results are used unchecked.
     * Example: the sound list at -1 with pref_sound_notification true enables the ringtone and
     * reset items and shows its entry followed by the yes string in brackets; at any value other
     * than -1 or 1, such as 0, both items are disabled.
     */
    public void setupDependentPreference(final String scope, final String key, final String prefKey, final String[] enableKeys, final String[] disableKeys) {
        // Nothing is set up when the base class does not allow this key.
        if (isPreferenceAllowed(key)) {
            final ListPreference preference = (ListPreference) findPreference(key);

            if (preference != null) {
                if (scope != null) {
                    int value = PreferenceHelper.getScopedInt(context, scope, key);
                    preference.setValue(String.valueOf(value));
                    preference.setSummary(getEntryForValue(preference, String.valueOf(value)));
                } else {
                    preference.setSummary(preference.getEntry());
                }

                // At -1 the global boolean prefKey decides, and the summary shows which way it
                // went.
                if (preference.getValue().equals(String.valueOf(-1))) {
                    if (PreferenceHelper.getBoolean(context, prefKey)) {
                        for (String enableKey : enableKeys) {
                            findPreference(enableKey).setEnabled(true);
                        }
                        for (String disableKey : disableKeys) {
                            findPreference(disableKey).setEnabled(false);
                        }
                        preference.setSummary(getEntryForValue(preference, preference.getValue()) + " (" + getString(R.string.yes) + ")");
                    } else {
                        for (String enableKey : enableKeys) {
                            findPreference(enableKey).setEnabled(false);
                        }
                        for (String disableKey : disableKeys) {
                            findPreference(disableKey).setEnabled(true);
                        }
                        preference.setSummary(getEntryForValue(preference, preference.getValue()) + " (" + getString(R.string.no) + ")");
                    }

                } else if (preference.getValue().equals(String.valueOf(1))) {
                    for (String enableKey : enableKeys) {
                        findPreference(enableKey).setEnabled(true);
                    }
                    for (String disableKey : disableKeys) {
                        findPreference(disableKey).setEnabled(false);
                    }
                } else {
                    for (String enableKey : enableKeys) {
                        findPreference(enableKey).setEnabled(false);
                    }
                    for (String disableKey : disableKeys) {
                        findPreference(disableKey).setEnabled(true);
                    }
                }

                // The change handler repeats the same rule against newValue, because the list's
                // own value has not yet been updated when this callback runs.
                preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        if (scope != null) {
                            // Scoped writes use the scope:key form also used for the ringtone
                            // title lookup; newValue must parse as an integer, or parseInt throws.
                            PreferenceHelper.putInt(context, scope + ":" + key, Integer.parseInt(newValue.toString()));
                        } else {
                            PreferenceHelper.putInt(context, key, Integer.parseInt(newValue.toString()));
                        }

                        preference.setSummary(getEntryForValue((ListPreference) preference, newValue.toString()));

                        if (newValue.toString().equals(String.valueOf(-1))) {

                            if (PreferenceHelper.getBoolean(context, prefKey)) {
                                for (String enableKey : enableKeys) {
                                    findPreference(enableKey).setEnabled(true);
                                }
                                for (String disableKey : disableKeys) {
                                    findPreference(disableKey).setEnabled(false);
                                }
                                preference.setSummary(getEntryForValue((ListPreference) preference, newValue.toString()) + " (" + getString(R.string.yes) + ")");
                            } else {
                                for (String enableKey : enableKeys) {
                                    findPreference(enableKey).setEnabled(false);
                                }
                                for (String disableKey : disableKeys) {
                                    findPreference(disableKey).setEnabled(true);
                                }
                                preference.setSummary(getEntryForValue((ListPreference) preference, newValue.toString()) + " (" + getString(R.string.no) + ")");
                            }

                        } else if (newValue.toString().equals(String.valueOf(1))) {
                            for (String enableKey : enableKeys) {
                                findPreference(enableKey).setEnabled(true);
                            }
                            for (String disableKey : disableKeys) {
                                findPreference(disableKey).setEnabled(false);
                            }
                        } else {
                            for (String enableKey : enableKeys) {
                                findPreference(enableKey).setEnabled(false);
                            }
                            for (String disableKey : disableKeys) {
                                findPreference(disableKey).setEnabled(true);
                            }
                        }
                        // Returning true lets the ListPreference accept the new value as well.
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with extras is handled as a ringtone pick, whatever the request code. A null
        // picked URI, which the ringtone picker returns for silent, is stored as an empty string,
        // the same value the reset item writes.
        if (data != null && data.getExtras() != null) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String value = "";

            if (uri != null) {
                value = uri.toString();
            }

            PreferenceHelper.putScopedString(context, packageName, "pref_spec_sound_ringtone_uri", value);
            Preference preference = findPreference("pref_spec_sound_ringtone_uri");
            preference.setSummary(RingtoneHelper.getSelectedRingtoneTitle(context, packageName + ":" + "pref_spec_sound_ringtone_uri"));

            /**
             * Stop any previously played ringtone to avoid overlaps.
             */
            RingtoneManager ringtoneManager = new RingtoneManager(context);
            ringtoneManager.stopPreviousRingtone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.pref_spec);

        // The hosting activity must be started with a packageName extra; with no extras this line
        // throws.
        packageName = getActivity().getIntent().getExtras().getString("packageName");

        LogUtils.logDebug("SpecificPreferenceFragment", "Displaying settings for : " + packageName);

        loadAppTitle();

        // The ringtone chooser and its reset follow the sound list; the empty disable array means
        // nothing is switched the other way.
        setupDependentPreference(packageName, "pref_spec_sound_notification", "pref_sound_notification",
                new String[]{"pref_spec_sound_ringtone_uri", "pref_spec_sound_ringtone_reset"}, new String[]{});

        bindScopedRingtonePreference(packageName, "pref_spec_sound_ringtone_uri");

        setupRingtoneReset();

        setupDependentPreference(packageName, "pref_spec_sound_vibrate_notification", "pref_sound_vibrate_notification", new String[]{"pref_spec_sound_vibrate_pattern"}, new String[]{});

        // The default entry is prepended before binding, so the bound list already offers it.
        addDefaultEntry("pref_spec_sound_vibrate_pattern");

        bindScopedListPreference(packageName, "pref_spec_sound_vibrate_pattern", null);

        addDefaultEntry("pref_spec_display_privacy");
        bindScopedListPreference(packageName, "pref_spec_display_privacy", null);

        bindScopedIntListPreference(packageName, "pref_spec_display_wake_screen");

        setupFilter();

        // The dependency is inverted here: when the automatic background is on, the two manual
        // background settings are disabled.
        setupDependentPreference(packageName, "pref_spec_ticker_background_auto", "pref_ticker_background_color_auto",
                new String[]{}, new String[]{"pref_spec_ticker_background", "pref_spec_ticker_background_custom"});

        bindScopedCheckPreferenceWithCallback(packageName, "pref_spec_ticker_background_custom", null);

        // On these versions the heads-up setting is removed from the spec_behavior category
        // instead of being shown; that category must exist whenever the preference does.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Preference preference = findPreference("pref_spec_ticker_headsup_disable");
            if (preference != null) {
                PreferenceCategory category = (PreferenceCategory) findPreference("spec_behavior");
                category.removePreference(preference);
            }
        } else {
            setupDependentPreference(packageName, "pref_spec_ticker_headsup_disable", "pref_ticker_headsup_disable", new String[]{}, new String[]{});
        }

        // Fetched before the allow check but only used inside it, so a missing preference only
        // matters when the key is allowed.
        ColorPickerPreference backgroundPref = (ColorPickerPreference) findPreference("pref_spec_ticker_background");

        if (isPreferenceAllowed("pref_spec_ticker_background")) {
            backgroundPref.setAlphaSliderEnabled(true);
            backgroundPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Stores the chosen color as an int under this package's scope, parsed from
                    // newValue's text form.
                    PreferenceHelper.putScopedInt(context, packageName, "pref_spec_ticker_background", Integer.parseInt(newValue.toString()));
                    return true;
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The switch menu is only inflated on Ice Cream Sandwich and later; older versions get
        // only the more-apps item.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            inflater.inflate(R.menu.menu_preference_switcher, menu);
            if (menu.findItem(R.id.menu_switcher) != null) {
                MenuItem actionSwitchItem = menu.findItem(R.id.menu_switcher);
                if (actionSwitchItem != null) {
                    SwitchCompat actionSwitchButton = (SwitchCompat) actionSwitchItem.getActionView();
                    if (actionSwitchButton != null) {
                        actionSwitchButton.setSwitchTextAppearance(getActivity(), R.style.Theme_Switch);

                        // The initial state reflects the scoped pref_spec_enabled flag, and the
                        // info bar is shown only if banners are also enabled.
                        if (PreferenceHelper.getScopedBoolean(context, packageName, "pref_spec_enabled")) {
                            actionSwitchButton.setChecked(true);
                            if (getInfoBarView() != null && PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
                                getInfoBarView().setVisibility(View.VISIBLE);
                            }
                        } else {
                            actionSwitchButton.setChecked(false);
                            if (getInfoBarView() != null) {
                                getInfoBarView().setVisibility(View.GONE);
                            }
                        }

                        actionSwitchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Each toggle first dismisses the info bar entry, then stores the
                                // flag and either enables the allowed preferences or disables all
                                // of them.
                                InfoBarUtils.dismissInfoBar(SpecificPreferenceFragment.this, "infobar_fragment_specific");
                                if (isChecked) {
                                    PreferenceHelper.putScopedBoolean(context, packageName, "pref_spec_enabled", true);
                                    enableAllowedPreferences();
                                    // Made visible here without checking pref_banner_enable, but
                                    // infoBarView is only non-null when that setting was on at
                                    // onStart.
                                    if (getInfoBarView() != null) {
                                        getInfoBarView().setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    PreferenceHelper.putScopedBoolean(context, packageName, "pref_spec_enabled", false);
                                    disableAllPreferences();
                                    if (getInfoBarView() != null) {
                                        getInfoBarView().setVisibility(View.GONE);
                                    }
                                }
                            }
                        });
                    }
                }
            }
        }
        AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);

        setHasOptionsMenu(true);

        FloatingActionButton mFloatingButton = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
        mFloatingButton.setVisibility(View.VISIBLE);

        // The test button stays visible only when banners are enabled.
        if (!PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            mFloatingButton.setVisibility(View.GONE);
        }

        mFloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Broadcasts a request for a test notification, carrying this package's name.
                Intent intent = new Intent("action_handle_test_notification");
                intent.putExtra("packageName", packageName);
                context.sendBroadcast(intent);
                InfoBarUtils.dismissInfoBar(SpecificPreferenceFragment.this, "infobar_fragment_specific");
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplied on each resume so the ringtone items match the current global sound setting,
        // which may have changed while the screen was not shown.
        updateSoundPreferences();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            infoBarView = InfoBarUtils.showInfoBar(getActivity(), "infobar_fragment_specific", getView(), getString(R.string.message_notification_test_summary));
        }
    }

    /**
     * Same rule as setupDependentPreference for the sound list, but it leaves the summary alone;
     * both ringtone items must exist whenever the list does.
     */
    private void updateSoundPreferences() {
        ListPreference preference = (ListPreference) findPreference("pref_spec_sound_notification");
        Preference ringtonePreference = findPreference("pref_spec_sound_ringtone_uri");
        Preference ringtoneReset = findPreference("pref_spec_sound_ringtone_reset");

        if (preference != null) {
            if (preference.getValue().equals(String.valueOf(-1))) {
                if (PreferenceHelper.getBoolean(context, "pref_sound_notification")) {
                    ringtonePreference.setEnabled(true);
                    ringtoneReset.setEnabled(true);
                } else {
                    ringtonePreference.setEnabled(false);
                    ringtoneReset.setEnabled(false);
                }
            } else if (preference.getValue().equals(String.valueOf(1))) {
                ringtonePreference.setEnabled(true);
                ringtoneReset.setEnabled(true);
            } else {
                ringtonePreference.setEnabled(false);
                ringtoneReset.setEnabled(false);
            }
        }
    }

    /**
     * Prepends a default choice. Example: entries A, B with values a, b become Default, A, B with
     * values default, a, b. Both new arrays are sized from the entries, so entries and entry
     * values must have equal length, and calling this twice on one list would add two defaults.
     */
    private void addDefaultEntry(String key) {
        ListPreference list = (ListPreference) findPreference(key);
        if (list != null) {
            CharSequence[] entries = new CharSequence[list.getEntries().length + 1];
            CharSequence[] values = new CharSequence[list.getEntries().length + 1];

            entries[0] = context.getString(R.string.default_value);
            values[0] = "default";

            for (int i = 1; i < list.getEntryValues().length + 1; i++) {
                entries[i] = list.getEntries()[i - 1];
                values[i] = list.getEntryValues()[i - 1];
            }

            list.setEntries(entries);
            list.setEntryValues(values);
        }
    }

    /**
     * Reset stores an empty ringtone string for this package and refreshes the chooser's summary
     * from it; nothing is wired if either item is missing.
     */
    private void setupRingtoneReset() {
        Preference resetRingtone = findPreference("pref_spec_sound_ringtone_reset");
        final Preference ringtone = findPreference("pref_spec_sound_ringtone_uri");
        if (resetRingtone != null && ringtone != null) {
            resetRingtone.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    PreferenceHelper.putScopedString(context, packageName, "pref_spec_sound_ringtone_uri", "");
                    ringtone.setSummary(RingtoneHelper.getSelectedRingtoneTitle(context, packageName + ":" + "pref_spec_sound_ringtone_uri"));
                    return true;
                }
            });
        }
    }

    /**
     * On click, opens a FilterDialog for this package; the listener is set only when the key is
     * allowed.
     */
    private void setupFilter() {
        Preference filterPreference = findPreference("pref_spec_filter");
        if (isPreferenceAllowed("pref_spec_filter")) {
            filterPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    FilterDialog dialog = new FilterDialog(getActivity(), packageName);
                    dialog.show();
                    return true;
                }
            });
        }
    }

    /**
     * Titles the activity with the app's label; if the package is not found, the stack trace is
     * printed and the title is left unchanged.
     */
    private void loadAppTitle() {
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = getActivity().getPackageManager().getApplicationInfo(packageName, 0);
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (applicationInfo != null) {
            getActivity().setTitle(applicationInfo.loadLabel(getActivity().getPackageManager()).toString());
        }
    }

}
