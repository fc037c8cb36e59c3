/*
 * Builds the advanced settings screen from one preference XML, wiring each entry through the base
 * class's checkbox, list, slider and activity-link helpers. The proximity option gets a click
 * listener that warns when there is no sensor and a change listener that refuses to enable it
 * then. The Pebble entries are refreshed by updatePebbleInfo at creation and, on Ice Cream
 * Sandwich and later, by a receiver registered in onCreate for connect and disconnect broadcasts,
 * which onDestroy unregisters. The talkback-fix entry is linked only when
 * AlarmInfo.needsTalkbackFix says it is needed and is removed otherwise.
 */
package com.tallatix.preference;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.Toast;

import com.tallatix.StringIds;
import com.tallatix.XmlIds;
import com.tallatix.pebble.PebbleConnectionReceiver;
import com.tallatix.pebble.PebbleHelper;
import com.tallatix.system.AlarmInfo;
import com.tallatix.system.DeviceHelper;

public class AdvancedPreferenceActivity extends EnhancedPreferenceActivity {

	/**
	 * Stays null below Ice Cream Sandwich, which is how onDestroy tells whether there is a
	 * receiver to unregister.
	 */
	private PebbleConnectionReceiver pebbleReceiver = null;
	
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(appContext.getText(StringIds.advancedTitle));
		
		loadPreferences(XmlIds.advancedPreferences);
		
		setupCheckBox("pref_icon_hide");
		setupCheckBox("pref_icon_hide_small");

		setupList("pref_banner_swipe_left");
		setupList("pref_banner_swipe_right");
		setupList("pref_banner_display_mode");
		
		setupCheckBox("pref_banner_block_click");
		setupCheckBox("pref_banner_allow_click_on_lockscreen");
		setupCheckBox("pref_banner_no_timeout_when_locked");
		setupList("pref_banner_animation");
		setupSlider("pref_banner_alpha");
		setupCheckBox("pref_display_locked_only");
		setupCheckBox("pref_display_app_not_in_foreground");
		this.setupActivityLink("pref_display_black_list", BlackListActivity.class);
		this.setupActivityLink("pref_display_shortcut_list", ShortcutListActivity.class);
		this.setupActivityLink("pref_display_quiet_time", QuietTimePreferenceActivity.class);
		// Wired only when the entry exists in the loaded hierarchy; otherwise findPreference gives
		// null and the calls below would fail.
		if (this.hasPreference("pref_display_proximity_sensor")) {
			CheckBoxPreference proximityPref = (CheckBoxPreference) findPreference("pref_display_proximity_sensor");
            proximityPref.setOnPreferenceClickListener(new ProximityClickListener(this));
            proximityPref.setOnPreferenceChangeListener(new ProximityChangeListener(this));
		}
		setupCheckBox("pref_lockscreen_widget_panel");
		setupCheckBox("pref_lockscreen_shortcut_panel");
		setupCheckBox("pref_lockscreen_allowvolume");
		setupCheckBox("pref_display_ignore_api");
		setupWithWarning(this, "pref_display_halo", getString(StringIds.haloMessage));
		setupCheckBox("pref_lockscreen_hideshortcutpanel");
		
		updatePebbleInfo();
		
		// The entry is either turned into a link or removed from the group that holds it; the null
		// check covers an XML without it.
		if (AlarmInfo.needsTalkbackFix(appContext))
			this.setupActivityLink("pref_service_talkback_fix", TalkbackFixPreferenceActivity.class);
		else {
			Preference p = findPreference("pref_service_talkback_fix");
			if (p != null) {
				findParent(p).removePreference(p);
			}
				
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			pebbleReceiver = new PebbleInfoReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.getpebble.action.PEBBLE_CONNECTED");
			filter.addAction("com.getpebble.action.PEBBLE_DISCONNECTED");
			// Keeps the Pebble info entry in step with the watch's connection while this screen is
			// open.
			registerReceiver(pebbleReceiver, filter);
		}
	}
	
	/**
	 * Sets the Pebble entries for one of three states: connected (title, device info, send and
	 * exclude enabled), not connected, or not supported below Ice Cream Sandwich (both disabled,
	 * empty summary).
	 */
	final void updatePebbleInfo() {
		Preference pInfo = findPreference("pref_pebble_info");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			if (PebbleHelper.isConnected(appContext)) {
				pInfo.setTitle(getString(StringIds.pebbleConnected));
				pInfo.setSummary(PebbleHelper.getInfo(appContext));
				
				// PEBBLE SETTINGS
				setupCheckBox("pref_pebble_send");
				setupCheckBox("pref_pebble_exclude");
				findPreference("pref_pebble_send").setEnabled(true);
				findPreference("pref_pebble_exclude").setEnabled(true);
			} else {
				pInfo.setTitle(getString(StringIds.pebbleNotConnected));
				pInfo.setSummary("");
				findPreference("pref_pebble_send").setEnabled(false);
				findPreference("pref_pebble_exclude").setEnabled(false);
			}
		} else {
			pInfo.setTitle(getString(StringIds.pebbleNotSupported));
			pInfo.setSummary("");
			findPreference("pref_pebble_send").setEnabled(false);
			findPreference("pref_pebble_exclude").setEnabled(false);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate, which only happens from Ice Cream Sandwich on.
		if (pebbleReceiver != null)
			unregisterReceiver(pebbleReceiver);
	}

	/** Says so when the device has no proximity sensor. */
	static class ProximityClickListener implements Preference.OnPreferenceClickListener {
		private final AdvancedPreferenceActivity activity;

		ProximityClickListener(AdvancedPreferenceActivity activity) {
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference) {
			if (!DeviceHelper.hasProximitySensor(activity))
				Toast.makeText(activity, activity.getString(StringIds.proximityMissing), Toast.LENGTH_LONG).show();
			// Returns true whether or not the toast shows, so the click always counts as handled.
			return true;
		}
	}

	/** The option cannot be turned on without a proximity sensor. */
	static class ProximityChangeListener implements Preference.OnPreferenceChangeListener {
		private final AdvancedPreferenceActivity activity;

		ProximityChangeListener(AdvancedPreferenceActivity activity) {
			this.activity = activity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			// Turning the option off is always accepted; turning it on is rejected without a
			// sensor, so a true newValue on such a device returns false and the box stays
			// unchecked.
			return !(Boolean) newValue || DeviceHelper.hasProximitySensor(activity);
		}
	}

	static class PebbleInfoReceiver extends PebbleConnectionReceiver {
		private final AdvancedPreferenceActivity activity;

		PebbleInfoReceiver(AdvancedPreferenceActivity activity) {
			this.activity = activity;
		}

		@Override
		protected void onConnectionChanged(Context context) {
			// Re-reads the connection state instead of using the broadcast's contents.
			activity.updatePebbleInfo();
		}
	}
}
