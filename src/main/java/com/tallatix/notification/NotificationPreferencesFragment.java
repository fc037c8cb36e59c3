/*
 * Builds the notification settings screen from R.xml.pref_notification and ties each key to
 * storage, either through the base fragment's bind helpers or through its own change listeners
 * that write with PreferenceHelper. Two preferences are added and removed at runtime. The
 * clear-on-unlock checkbox exists only while grouping is off, and the banner timeout list exists
 * only while banners are on. updateGroupingPrefs and updateBannerPrefs redo this from both the
 * toggle callbacks and onResume. The floating action button broadcasts a request for a test
 * notification and dismisses the info bar that onStart shows while banners are enabled.
 */
package com.tallatix.notification;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.AppInfo;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.preference.BannerPreferenceActivity;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.preference.SeekBarPreference;
import com.tallatix.util.InfoBarUtils;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

@SuppressWarnings("deprecation")
public class NotificationPreferencesFragment extends BasePreferenceFragment {

    /**
     * Copies the stored pref_group value into its checkbox. It then makes the clear-on-unlock
     * checkbox in the behavior category match that value: present while grouping is off, removed
     * while it is on. A new checkbox is created only when findPreference returns null, so calling
     * this repeatedly from onResume and from the grouping callback never adds a duplicate.
     */
    private void updateGroupingPrefs() {
        if (isPreferenceAllowed("pref_group")) {
            CheckBoxPreference groupPref = (CheckBoxPreference) findPreference("pref_group");
            if (groupPref != null) {
                // The checkbox is refreshed from storage on each call, so it shows whatever
                // PreferenceHelper holds for pref_group.
                groupPref.setChecked(PreferenceHelper.getBoolean(context, "pref_group"));
            }
        }
        PreferenceCategory behaviorCategory = (PreferenceCategory) findPreference("behavior");
        boolean groupOn = PreferenceHelper.getBoolean(context, "pref_group");
        if (!groupOn) {
            // Proceeds when the checkbox is missing, whatever isPreferenceAllowed says, or when it
            // is present and allowed; a present but disallowed checkbox is left as it is.
            if (findPreference("pref_lockscreen_clearonunlock") == null || isPreferenceAllowed("pref_lockscreen_clearonunlock")) {
                if (findPreference("pref_lockscreen_clearonunlock") == null) {
                    // Built in code because the grouping-on branch below takes it out of the
                    // category; its title and summary come from string resources.
                    Preference pref = new CheckBoxPreference(context);
                    pref.setKey("pref_lockscreen_clearonunlock");
                    pref.setTitle(getString(R.string.pref_lockscreen_clearonunlock_title));
                    pref.setSummary(getString(R.string.pref_lockscreen_clearonunlock_summary));
                    behaviorCategory.addPreference(pref);
                }
                // Bound after creation so a freshly added checkbox gets its listener too; it is
                // bound again on every call.
                bindCheckPreferenceSimple("pref_lockscreen_clearonunlock");
            }
        } else {
            // With grouping on, the checkbox is taken out of the category; when it is already gone
            // nothing happens.
            Preference clearOnUnlockPref = findPreference("pref_lockscreen_clearonunlock");
            if (clearOnUnlockPref != null) {
                behaviorCategory.removePreference(clearOnUnlockPref);
            }
        }
    }

    /**
     * Applies the same pattern to banners. It syncs the pref_banner_enable checkbox, then adds the
     * pref_banner_timeout3 list to the banners category while banners are enabled and removes it
     * while they are disabled. The list is created only when it is absent and the category exists,
     * so repeated calls keep a single copy.
     */
    private void updateBannerPrefs() {
        if (isPreferenceAllowed("pref_banner_enable")) {
            CheckBoxPreference bannerPref = (CheckBoxPreference) findPreference("pref_banner_enable");
            if (bannerPref != null) {
                bannerPref.setChecked(PreferenceHelper.getBoolean(context, "pref_banner_enable"));
            }
        }
        PreferenceCategory category = (PreferenceCategory) findPreference("banners");
        boolean bannerEnabled = PreferenceHelper.getBoolean(context, "pref_banner_enable");
        if (bannerEnabled) {
            if (findPreference("pref_banner_timeout3") == null && category != null) {
                ListPreference timeoutListPreference = new ListPreference(context);
                timeoutListPreference.setTitle(getString(R.string.pref_notification_timeout_title));
                timeoutListPreference.setKey("pref_banner_timeout3");
                // The labels the user sees and the strings that get stored come from two resource
                // arrays, which ListPreference matches by index.
                timeoutListPreference.setEntries(R.array.pref_notification_timeout_array);
                timeoutListPreference.setEntryValues(R.array.pref_notification_timeout_values);
                category.addPreference(timeoutListPreference);
            }
            // Bound on every call, whether the list was just created or was already there.
            bindIntListPreference("pref_banner_timeout3");
        } else {
            Preference timeout = findPreference("pref_banner_timeout3");
            if (timeout != null) {
                category.removePreference(timeout);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML has to be loaded before any findPreference or bind call below, since they look
        // keys up in the inflated hierarchy.
        loadPreferencesXml(R.xml.pref_notification);

        // Toggling banners immediately adds or removes the timeout list.
        bindCheckPreference("pref_banner_enable", new PreferenceChangeCallback() {
            @Override
            public void onValueChanged(Object payload) {
                updateBannerPrefs();
            }
        });

        bindListPreference("pref_notification_mode", new PreferenceChangeCallback() {

            @Override
            public void onValueChanged(Object payload) {
            }
        });

        if (isPreferenceAllowed("pref_theme2")) {
            // Notification's theme
            ListPreference themePref = (ListPreference) findPreference("pref_theme2");
            if (themePref != null) {
                // The summary starts as the label of the current value; the listener below keeps
                // it in step.
                themePref.setSummary(themePref.getEntry());
                themePref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    @Override
                    public boolean onPreferenceChange(Preference preference, Object newValue) {
                        // Both theme keys get the same raw value, so picking a notification theme
                        // also sets the lock-screen theme. The summary is then switched to the
                        // label mapped from that value, and returning true lets the ListPreference
                        // store the new value as well.
                        PreferenceHelper.putString(context, "pref_theme2", newValue.toString());
                        // To synchronize notification and lock screen theme
                        PreferenceHelper.putString(context, "pref_lockscreen_theme", newValue.toString());
                        preference.setSummary(getEntryForValue((ListPreference) preference, newValue.toString()));
                        return true;
                    }
                });
            }
        }

        // Looked up outside the allowed check and declared final so the auto-color callback
        // further down can capture it.
        final ColorPickerPreference colorPreference = (ColorPickerPreference) findPreference("pref_banner_background_color");
        if (isPreferenceAllowed("pref_banner_background_color")) {
            colorPreference.setAlphaSliderEnabled(true);
            colorPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The picker's value arrives as an Object and is parsed back from its text
                    // form. Opaque white 0xFFFFFFFF, for example, arrives as "-1" and is stored as
                    // -1, alpha included, since the alpha slider is on.
                    PreferenceHelper.putInt(context, "pref_banner_background_color",
                            Integer.parseInt(newValue.toString()));
                    return true;
                }
            });
        }
        // While automatic banner color is on, the manual picker is disabled; turning auto off
        // enables it again. onResume applies the same rule to the stored value.
        bindCheckPreference("pref_banner_color_auto", new PreferenceChangeCallback() {

            @Override
            public void onValueChanged(Object payload) {
                // Toggle display of custom color picker
                if (payload.equals(true)) {
                    colorPreference.setEnabled(false);
                } else {
                    colorPreference.setEnabled(true);
                }
            }
        });
        if (isPreferenceAllowed("pref_banner_maxheight")) {
            // The seek bar's value is parsed from its text form and stored as an int under the
            // same key.
            SeekBarPreference maxHeightPreference = (SeekBarPreference) findPreference("pref_banner_maxheight");
            maxHeightPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    PreferenceHelper.putInt(context, "pref_banner_maxheight", Integer.parseInt(newValue.toString()));
                    return true;
                }
            });
        }

        bindIntListPreference("pref_banner_display");

        bindCheckPreferenceSimple("pref_display_wake");
        bindCheckPreferenceSimple("pref_display_pocket");
        bindListPreferenceSimple("pref_display_privacy");
        bindCheckPreferenceSimple("pref_display_appicon");

        // Looked up before binding so its checked state can be set afterwards from storage.
        CheckBoxPreference contactPicturePreference = (CheckBoxPreference) findPreference("pref_display_contactpicture");
        bindCheckPreferenceSimple("pref_display_contactpicture");
        if (contactPicturePreference != null) {
            // The raw read gets AppInfo.isLicensed(context) as its default, so an option that was
            // never stored shows as checked only on a licensed install.
            contactPicturePreference.setChecked(PreferenceHelper.getRawBoolean(context,
                    "pref_display_contactpicture", AppInfo.isLicensed(context)));
        }

        // Below API 21 the heads-up option is removed from the behavior category; from Lollipop on
        // it is bound like the other checkboxes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Preference headsUp = findPreference("pref_ticker_headsup_disable");
            if (headsUp != null) {
                PreferenceCategory category = (PreferenceCategory) findPreference("behavior");
                category.removePreference(headsUp);
            }
        } else {
            bindCheckPreferenceSimple("pref_ticker_headsup_disable");
        }

        // Changing grouping rebuilds the dependent checkbox and, the first time only, shows a
        // disclaimer dialog.
        bindCheckPreference("pref_group", new PreferenceChangeCallback() {
            @Override
            public void onValueChanged(Object payload) {
                updateGroupingPrefs();
                if (!PreferenceHelper.getRawBoolean(context, "flag_ungroup_disclaimer", false)) {
                    final AlertDialog dialog = new AlertDialog.Builder(context).create();
                    dialog.setTitle(getString(android.R.string.dialog_alert_title));
                    dialog.setMessage(getString(R.string.pref_notification_group_disclaimer));
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(android.R.string.ok),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    dialog.show();
                    // Written right after show, so later toggles skip the dialog.
                    PreferenceHelper.putBoolean(context, "flag_ungroup_disclaimer", true);
                }
            }
        });
        bindCheckPreferenceSimple("pref_ticker_headsup_disable");

        // Both appearance entries open BannerPreferenceActivity and differ only in the mode extra:
        // 0 here, 1 for the lock-screen entry below. Returning false leaves the click unconsumed,
        // so the preference's default click handling still runs.
        final Preference bannerPreference = findPreference("pref_notification_appearance_headsup");
        bannerPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(context, BannerPreferenceActivity.class);
                i.putExtra("mode", 0);
                startActivity(i);
                return false;
            }
        });

        // Same activity as the heads-up entry, started with mode 1.
        final Preference lockscreenPreference = findPreference("pref_notification_appearance_lockscreen");
        lockscreenPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent i = new Intent(context, BannerPreferenceActivity.class);
                i.putExtra("mode", 1);
                startActivity(i);
                return false;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Adds the more-apps item after the base menu. The framework calls this method because
        // onCreateView calls setHasOptionsMenu(true).
        AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);

        // The button comes from the view the base class inflates and is shown only while banners
        // are enabled.
        FloatingActionButton fabButton = (FloatingActionButton) view.findViewById(R.id.button_floating_action);
        fabButton.setVisibility(View.VISIBLE);
        if (!PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            fabButton.setVisibility(View.GONE);
        }
        fabButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Uses the same info bar key that onStart shows, then sends the
                // action_handle_test_notification broadcast for whichever receiver handles that
                // action.
                InfoBarUtils.dismissInfoBar(NotificationPreferencesFragment.this, "infobar_fragment_notification_preferences");
                Intent showTestNotification = new Intent("action_handle_test_notification");
                context.sendBroadcast(showTestNotification);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The host activity must be an AppCompatActivity with a support action bar, or the cast or
        // setTitle fails.
        ActionBar supportActionbar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        supportActionbar.setTitle(getString(R.string.section_notifications));

        // Recomputes the dynamic preferences each time the screen resumes, so they follow the
        // stored values.
        updateGroupingPrefs();
        updateBannerPrefs();

        if (isPreferenceAllowed("pref_banner_background_color")) {
            // The picker is disabled while automatic color is on, matching the
            // pref_banner_color_auto callback.
            if (PreferenceHelper.getBoolean(context, "pref_banner_color_auto")) {
                Preference pref = findPreference("pref_banner_background_color");
                pref.setEnabled(false);
            } else {
                Preference pref = findPreference("pref_banner_background_color");
                pref.setEnabled(true);
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Shown only while banners are enabled, under the key the floating button passes to
        // dismissInfoBar.
        if (PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            InfoBarUtils.showInfoBar(getActivity(), "infobar_fragment_notification_preferences", getView(),
                    getString(R.string.message_notification_test_summary));
        }
    }
}
