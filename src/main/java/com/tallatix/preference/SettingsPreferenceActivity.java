package com.tallatix.preference;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Switch;
import com.tallatix.AccessibilityHelper;
import com.tallatix.DrawableIds;
import com.tallatix.PreferenceIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.system.DeviceChecks;

public class SettingsPreferenceActivity extends EnhancedPreferenceActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(StringIds.settings_title));
		loadPreferences(PreferenceIds.settings_preferences);

		addActivityPreference("pref_settings_appearance", DrawableIds.ic_settings_display, WidgetPreferenceActivity.class);
		addActivityPreference("pref_settings_lockscreen", DrawableIds.ic_settings_display, LockscreenPreferenceActivity.class);
		addActivityPreference("pref_settings_notifications", DrawableIds.ic_settings_notifications, NotificationPreferenceActivity.class);
		addActivityPreference("pref_settings_sound", DrawableIds.ic_settings_sound, SoundPreferenceActivity.class);
		addActivityPreference("pref_settings_advanced", DrawableIds.ic_settings_advanced, AdvancedPreferenceActivity.class);

		updateServicePreference();
		// findPreference returns null for a key missing from settings_preferences, so each key
		// used here must exist there or onCreate throws.
		findPreference("pref_settings_tutorial").setOnPreferenceClickListener(new TutorialClickListener(this));
		findPreference("pref_settings_changelog").setOnPreferenceClickListener(new ChangelogClickListener(this));

		findPreference("about_support").setOnPreferenceClickListener(new SupportClickListener(this));
		findPreference("about_rate").setOnPreferenceClickListener(new RateClickListener(this));
		findPreference("about_contact").setOnPreferenceClickListener(new ContactClickListener(this));
		findPreference("about_website").setOnPreferenceClickListener(new WebsiteClickListener(this));
		findPreference("about_beta").setOnPreferenceClickListener(new BetaClickListener(this));
		findPreference("about_facebook").setOnPreferenceClickListener(new FacebookClickListener(this));
		findPreference("about_googleplus").setOnPreferenceClickListener(new GooglePlusClickListener(this));
		findPreference("about_twitter").setOnPreferenceClickListener(new TwitterClickListener(this));
		findPreference("about_helptranslate").setOnPreferenceClickListener(new HelpTranslateClickListener(this));

		// Holds versionName. It stays empty if the lookup fails, so the summary is blank instead
		// of onCreate aborting.
		String appName = "";
		try
		{
			// NameNotFoundException is a checked exception and must be caught, even for this app's
			// own package.
			appName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		findPreference("about_appversion").setSummary(appName);
	}

	/**
	 * Sets the service entry's title from the current accessibility service state. The click
	 * listener is replaced on every call.
	 */
	private void updateServicePreference()
	{
		Preference servicePreference = findPreference("pref_settings_service_enable");
		Preference serviceCategory = findPreference("pref_settings_service");
		// Only API 18 and up retitle the category. Lower levels keep the title from the preference
		// resource.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			serviceCategory.setTitle(getString(StringIds.service_category_title));
		}
		if (AccessibilityHelper.isServiceEnabled(context))
		{
			servicePreference.setEnabled(true);
			servicePreference.setTitle(getString(StringIds.service_enabled_title));
		} else
		{
			servicePreference.setEnabled(true);
			servicePreference.setTitle(getString(StringIds.service_disabled_title));
		}
		servicePreference.setOnPreferenceClickListener(new ServiceToggleClickListener(this));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// The switch menu is only inflated on API 14 and up. Older versions get no service toggle
		// in the action bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResourceMenus.switch_menu, menu);

			// Assumes the switch is the first item of switch_menu.
			Switch serviceSwitch = (Switch) menu.getItem(0).getActionView();

			// A missing "pref_service_enabled" counts as enabled, so the switch starts checked.
			if (DeviceChecks.getPrefs(context).getBoolean("pref_service_enabled", true))
			{
				serviceSwitch.setChecked(true);
			} else
			{
				serviceSwitch.setChecked(false);
			}
			serviceSwitch.setOnCheckedChangeListener(new ActionBarCheckedListener(this));
		}
		return true;
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Re-run on every resume, because the service can be turned on or off while this screen is
		// in the background.
		updateServicePreference();
	}
}
