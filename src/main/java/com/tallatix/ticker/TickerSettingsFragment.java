/*
 * Ticker settings screen. It binds the ticker preferences from the pref_ticker XML and keeps the
 * background color picker disabled while the automatic background color is on. When
 * pref_banner_enable is on, it shows an info bar and a floating button that broadcasts a test
 * notification request.
 */
package com.tallatix.ticker;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melnykov.fab.FloatingActionButton;
import com.tallatix.R;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.preference.BasePreferenceFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.InfoBarUtils;

import net.margaritov.preference.colorpicker.ColorPickerPreference;

public class TickerSettingsFragment extends BasePreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadPreferencesXml(R.xml.pref_ticker);

        // Looked up outside the isPreferenceAllowed check because the auto-color callback below
        // enables and disables the picker in either case.
        final ColorPickerPreference colorPicker = (ColorPickerPreference) findPreference("pref_ticker_background");

        if (isPreferenceAllowed("pref_ticker_background")) {
            // The alpha slider lets the stored color carry transparency as well as RGB.
            colorPicker.setAlphaSliderEnabled(true);
            colorPicker.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The new value is parsed as a signed decimal int and stored under the same
                    // key; for example, "-16777216" is 0xFF000000, which is opaque black.
                    PreferenceHelper.putInt(context, "pref_ticker_background", Integer.parseInt(newValue.toString()));
                    return true;
                }
            });
        }

        bindCheckPreference("pref_ticker_background_color_auto", new PreferenceChangeCallback() {
            @Override
            public void onValueChanged(Object object) {
                // Turning auto color on disables manual color picking, and turning it off enables
                // it again.
                if (object.equals(Boolean.TRUE)) {
                    colorPicker.setEnabled(false);
                } else {
                    colorPicker.setEnabled(true);
                }
            }
        });

        bindCheckPreferenceSimple("pref_ticker_headsup_disable");

        bindListPreferenceSimple("pref_ticker_maxlines");
        bindListPreferenceSimple("pref_ticker_speed");

        bindCheckPreferenceSimple("pref_ticker_showwhenlocked");

        bindCheckPreferenceSimple("pref_display_wake");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(true);
        FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.button_floating_action);
        fab.setVisibility(View.VISIBLE);
        // The test button is hidden when the banner feature is off, matching the info bar
        // condition in onStart.
        if (!PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            fab.setVisibility(View.GONE);
        }
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                InfoBarUtils.dismissInfoBar(TickerSettingsFragment.this, TickerSettingsFragment.class.getName());
                // The screen only sends the action_handle_test_notification broadcast; the
                // receiver for that action produces the test ticker.
                context.sendBroadcast(new Intent("action_handle_test_notification"));
            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.section_ticker));
        // Sets the picker's enabled state from the stored auto-color flag each time the screen
        // resumes, matching what the checkbox callback does.
        if (PreferenceHelper.getBoolean(context, "pref_ticker_background_color_auto")) {
            findPreference("pref_ticker_background").setEnabled(false);
        } else {
            findPreference("pref_ticker_background").setEnabled(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PreferenceHelper.getBoolean(context, "pref_banner_enable")) {
            // The info bar is keyed by the class name, the same key the test button uses to
            // dismiss it.
            InfoBarUtils.showInfoBar(getActivity(), TickerSettingsFragment.class.getName(), getView(), getString(R.string.message_notification_test_summary));
        }
    }

}
