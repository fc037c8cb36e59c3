/*
 * Shows the per-app notification settings for the package given in the "packageName" extra, where
 * "sms" and "missedcalls" are matched as fixed values and any other value is looked up as an
 * installed package. Each bound setting is scoped to that package through the bindSpecific helpers
 * and the scoped getters and putters of PreferenceHelper, so one layout serves every app. Some
 * list preferences get a leading default entry before they are bound, so "default" or "-1" is a
 * valid stored value. The three theme entries each get a bundle naming the package, the setting
 * key and the theme arrays, and the action bar switch toggles "pref_spec_enabled" for that
 * package.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import com.tallatix.AppInfo;
import com.tallatix.ArrayResIds;
import com.tallatix.PreferenceIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.system.DeviceHelper;

@SuppressWarnings("deprecation")
public class SpecificPreferenceActivity extends EnhancedPreferenceActivity
{

	/**
	 * The scope for every read and write on this screen; the nested listeners read it at click
	 * time.
	 */
	String packageName;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		loadPreferences(PreferenceIds.specific_preferences);
		// The starting intent must carry extras holding "packageName", since neither the extras
		// nor the string is checked for null.
		packageName = getIntent().getExtras().getString("packageName");
		if (packageName.equals("sms"))
		{
			setTitle(context.getString(StringIds.sms_title));
		} else if (packageName.equals("missedcalls"))
		{
			setTitle(context.getString(StringIds.missed_calls_title));
		} else
		{
			// If the package is not installed, appInfo stays null and the title is left unchanged.
			ApplicationInfo appInfo = null;
			try
			{
				appInfo = this.getPackageManager().getApplicationInfo(packageName, 0);
			} catch (PackageManager.NameNotFoundException e)
			{
				e.printStackTrace();
			}
			if (appInfo != null)
			{
				setTitle(appInfo.loadLabel(getPackageManager()).toString());
			}
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The icon is loaded for the same name even when it is "sms" or "missedcalls", and the
			// action bar icon changes only if a drawable comes back.
			Drawable appicon = DeviceHelper.loadAppIcon(context, packageName);
			if (appicon != null)
			{
				getActionBar().setIcon(appicon);
			}
		}

		bindSpecificList(packageName, "pref_spec_display_type");
		bindSpecificList(packageName, "pref_spec_icon");

		// The title starts as the banner title and becomes the alert title when AppInfo.isLicensed
		// is true; unlike the banner and alert bundles, this one sets no "type" but sets
		// "storelink".
		Bundle notifiThemeBundle = new Bundle();
		notifiThemeBundle.putString("package", packageName);
		notifiThemeBundle.putString("title", getString(StringIds.banner_theme_title));
		if (AppInfo.isLicensed(context))
		{
			notifiThemeBundle.putString("title", getString(StringIds.alert_theme_title));
		}
		notifiThemeBundle.putString("setting", "pref_spec_theme");
		notifiThemeBundle.putInt("theme_resource", ArrayResIds.theme_values);
		notifiThemeBundle.putInt("theme_names_resource", ArrayResIds.theme_names);
		notifiThemeBundle.putBoolean("storelink", true);
		addThemePreference("pref_spec_theme", notifiThemeBundle);

		Bundle bannerBundle = new Bundle();
		bannerBundle.putString("package", packageName);
		bannerBundle.putString("title", getString(StringIds.banner_theme_title));
		bannerBundle.putInt("theme_resource", ArrayResIds.theme_values);
		bannerBundle.putInt("theme_names_resource", ArrayResIds.theme_names);
		bannerBundle.putString("type", "banner");
		bannerBundle.putString("setting", "pref_spec_theme_banner");
		addThemePreference("pref_spec_theme_banner", bannerBundle);

		Bundle alertBundle = new Bundle();
		alertBundle.putString("package", packageName);
		alertBundle.putInt("theme_resource", ArrayResIds.theme_values);
		alertBundle.putInt("theme_names_resource", ArrayResIds.theme_names);
		alertBundle.putString("type", "alert");
		alertBundle.putString("title", getString(StringIds.alert_theme_title));
		alertBundle.putString("setting", "pref_spec_theme_alert");
		addThemePreference("pref_spec_theme_alert", alertBundle);

		// The default entry is added before binding, so a stored "default" already matches an
		// entry when the list is bound.
		addDefaultStringEntry("pref_spec_theme_accent");
		bindSpecificList(packageName, "pref_spec_theme_accent");
		bindSpecificCheckbox(packageName, "pref_spec_theme_custom_color");
		// Both custom color entries get a text dialog only when isPreferenceAvailable allows it
		// and the preference is present in the layout.
		if (isPreferenceAvailable("pref_spec_theme_custom_color_code"))
		{
			Preference customColorCode = findPreference("pref_spec_theme_custom_color_code");
			if (customColorCode != null)
			{
				customColorCode.setOnPreferenceClickListener(new CustomColorCodeClickListener(this));
			}
		}
		if (isPreferenceAvailable("pref_spec_theme_custom_color_text"))
		{
			Preference customColorText = findPreference("pref_spec_theme_custom_color_text");
			if (customColorText != null)
			{
				customColorText.setOnPreferenceClickListener(new CustomColorTextClickListener(this));
			}
		}
		bindSpecificToggle(packageName, "pref_spec_sound_notification");
		bindSpecificRingtone(packageName, "pref_spec_sound_ringtone_uri");

		Preference ringtoneReset = findPreference("pref_spec_sound_ringtone_reset");
		Preference ringtone = findPreference("pref_spec_sound_ringtone_uri");
		// The reset entry is wired only when both it and the ringtone entry exist, because the
		// listener writes to the ringtone's key.
		if (ringtoneReset != null && ringtone != null)
		{
			ringtoneReset.setOnPreferenceClickListener(new RingtoneResetClickListener(this, ringtone));
		}

		bindSpecificToggle(packageName, "pref_spec_sound_vibrate_notification");
		// The pattern and privacy lists get the same leading default entry, added before each is
		// bound.
		addDefaultStringEntry("pref_spec_sound_vibrate_pattern");
		bindSpecificList(packageName, "pref_spec_sound_vibrate_pattern");
		addDefaultStringEntry("pref_spec_display_privacy");
		bindSpecificList(packageName, "pref_spec_display_privacy");
		bindSpecificCheckbox(packageName, "pref_spec_display_email");
		bindSpecificList(packageName, "pref_spec_display_group");
		bindSpecificList(packageName, "pref_spec_display_multiple");
		// The timeout uses "-1" as its default value instead of "default", so its values stay
		// numbers, kept as an int as getBannerTimeout reads them.
		addDefaultNegativeOneEntry("pref_spec_banner_timeout");
		bindSpecificToggle(packageName, "pref_spec_banner_timeout");
		bindSpecificToggle(packageName, "pref_spec_display_wake_screen");
		bindSpecificCheckbox(packageName, "pref_spec_reminders");

		// Bind Filter Dialog
		final EditTextPreference filterPref = (EditTextPreference) findPreference("pref_spec_filter");
		if (filterPref != null)
		{
			filterPref.setDialogMessage(context.getString(StringIds.filter_dialog_message));
			String pref = PreferenceHelper.getScopedString(context, packageName, "pref_spec_filter");
			filterPref.setText(pref);
			// The summary shows the stored filter only when it is not empty, so an empty filter
			// keeps the summary from the layout.
			if (!TextUtils.isEmpty(pref))
			{
				filterPref.setSummary(filterPref.getText());
			}
			filterPref.setOnPreferenceChangeListener(new FilterChangeListener(this));
		}
	}

	/**
	 * Puts a localized default label with the value "default" in front of the existing entries;
	 * for example entries [A, B] with values [a, b] become [Default, A, B] with values [default,
	 * a, b]. Keys not in the layout are skipped.
	 */
	private void addDefaultStringEntry(String key)
	{
		ListPreference list = (ListPreference) findPreference(key);
		if (list != null)
		{
			CharSequence[] currentEntries = list.getEntries();
			CharSequence[] currentEntryValues = list.getEntryValues();
			CharSequence[] newEntries = new CharSequence[currentEntries.length + 1];
			CharSequence[] newEntryValues = new CharSequence[currentEntries.length + 1];
			newEntries[0] = context.getString(StringIds.default_entry);
			newEntryValues[0] = "default";
			// Shifts each old entry and value up by one, index j taking old index j - 1, so the
			// new arrays are filled from index 1 to the old length.
			for (int j = 1; j < currentEntryValues.length + 1; j++)
			{
				newEntries[j] = currentEntries[j - 1];
				newEntryValues[j] = currentEntryValues[j - 1];
			}
			list.setEntries(newEntries);
			list.setEntryValues(newEntryValues);
		}
	}

	/**
	 * Same as addDefaultStringEntry but the new first value is "-1"; for example values [5, 10]
	 * become [-1, 5, 10].
	 */
	private void addDefaultNegativeOneEntry(String key)
	{
		ListPreference list = (ListPreference) findPreference(key);
		if (list != null)
		{
			CharSequence[] currentEntries = list.getEntries();
			CharSequence[] currentEntryValues = list.getEntryValues();
			CharSequence[] newEntries = new CharSequence[currentEntries.length + 1];
			CharSequence[] newEntryValues = new CharSequence[currentEntries.length + 1];
			newEntries[0] = context.getString(StringIds.default_entry);
			newEntryValues[0] = String.valueOf(-1);
			for (int j = 1; j < currentEntryValues.length + 1; j++)
			{
				newEntries[j] = currentEntries[j - 1];
				newEntryValues[j] = currentEntryValues[j - 1];
			}
			list.setEntries(newEntries);
			list.setEntryValues(newEntryValues);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResourceMenus.switch_menu, menu);

			Switch lockscreenSwitch = (Switch) menu.getItem(0).getActionView();

			// The switch shows the scoped value of "pref_spec_enabled" for this package, which
			// SpecificEnabledCheckedListener writes back on change.
			if (PreferenceHelper.getScopedBoolean(context, packageName, "pref_spec_enabled"))
			{
				lockscreenSwitch.setChecked(true);
			} else
			{
				lockscreenSwitch.setChecked(false);
			}
			lockscreenSwitch.setOnCheckedChangeListener(new SpecificEnabledCheckedListener(this));
		}
		return true;
	}

	/** Asks for a text and keeps it as this app's value of the key. */
	static class ScopedTextClickListener implements Preference.OnPreferenceClickListener
	{
		private final SpecificPreferenceActivity activity;
		private final String key;

		ScopedTextClickListener(SpecificPreferenceActivity activity, String key)
		{
			this.activity = activity;
			this.key = key;
		}

		public boolean onPreferenceClick(final Preference preference)
		{
			final EditText text = new EditText(activity);
			text.setText(PreferenceHelper.getScopedString(activity, activity.packageName, key));
			new AlertDialog.Builder(activity).setTitle(preference.getTitle()).setView(text)
					.setNegativeButton(android.R.string.cancel, null)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							PreferenceHelper.putScopedString(activity, activity.packageName, key, text.getText().toString());
							preference.setSummary(text.getText());
						}
					}).show();
			return true;
		}
	}

	/**
	 * Both color subclasses only fix which scoped key the text dialog edits.
	 */
	static class CustomColorCodeClickListener extends ScopedTextClickListener
	{
		CustomColorCodeClickListener(SpecificPreferenceActivity activity)
		{
			super(activity, "pref_spec_theme_custom_color_code");
		}
	}

	static class CustomColorTextClickListener extends ScopedTextClickListener
	{
		CustomColorTextClickListener(SpecificPreferenceActivity activity)
		{
			super(activity, "pref_spec_theme_custom_color_text");
		}
	}

	/** Drops this app's own sound, so the default one plays again. */
	static class RingtoneResetClickListener implements Preference.OnPreferenceClickListener
	{
		private final SpecificPreferenceActivity activity;
		private final Preference ringtone;

		RingtoneResetClickListener(SpecificPreferenceActivity activity, Preference ringtone)
		{
			this.activity = activity;
			this.ringtone = ringtone;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			// Stores null for this package, then reads the value back so the summary is built by
			// ringtoneTitle from what is now stored.
			PreferenceHelper.putScopedString(activity, activity.packageName, ringtone.getKey(), null);
			ringtone.setSummary(activity.ringtoneTitle(PreferenceHelper.getScopedString(activity, activity.packageName, ringtone.getKey())));
			return true;
		}
	}

	/**
	 * Writes the new filter into this package's scope and shows it as the summary; returning true
	 * lets the preference accept the new text as well.
	 */
	static class FilterChangeListener implements Preference.OnPreferenceChangeListener
	{
		private final SpecificPreferenceActivity activity;

		FilterChangeListener(SpecificPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceChange(Preference preference, Object newValue)
		{
			PreferenceHelper.putScopedString(activity, activity.packageName, "pref_spec_filter", (String) newValue);
			preference.setSummary((String) newValue);
			return true;
		}
	}

	/** The action bar switch turns this app's notifications on or off. */
	static class SpecificEnabledCheckedListener implements CompoundButton.OnCheckedChangeListener
	{
		private final SpecificPreferenceActivity activity;

		SpecificEnabledCheckedListener(SpecificPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			PreferenceHelper.putScopedBoolean(activity, activity.packageName, "pref_spec_enabled", isChecked);
		}
	}
}
