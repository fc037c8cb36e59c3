/*
 * Builds the main settings screen: it loads the preference layout, links the sub-screens, wires
 * each about entry to a click listener and shows the installed version name. The service entry is
 * refreshed in onCreate and again on each onResume, so its title follows the current service state
 * when the user comes back from another screen. On Android 4.0 and later the action bar carries a
 * switch that reads and writes the "pref_service_enabled" preference. Every listener is a static
 * nested class holding the activity, and the link entries share one base class that opens an
 * address from a string resource with an ACTION_VIEW intent.
 */
package com.tallatix.preference;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.tallatix.AppInfo;
import com.tallatix.DrawableIds;
import com.tallatix.PreferenceIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.info.LockerProTutorialActivity;
import com.tallatix.info.TutorialActivity;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.DeviceChecks;

public class SettingsPreferenceActivity extends EnhancedPreferenceActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setTitle(getString(StringIds.settings_title));
		loadPreferences(PreferenceIds.settings_preferences);

		// Each call ties a preference key to an icon and the sub-screen activity it opens; the
		// lockscreen entry reuses the display icon.
		addActivityPreference("pref_settings_appearance", DrawableIds.ic_settings_display, WidgetPreferenceActivity.class);
		addActivityPreference("pref_settings_lockscreen", DrawableIds.ic_settings_display, LockscreenPreferenceActivity.class);
		addActivityPreference("pref_settings_notifications", DrawableIds.ic_settings_notifications, NotificationPreferenceActivity.class);
		addActivityPreference("pref_settings_sound", DrawableIds.ic_settings_sound, SoundPreferenceActivity.class);
		addActivityPreference("pref_settings_advanced", DrawableIds.ic_settings_advanced, AdvancedPreferenceActivity.class);

		updateServicePreference();
		// Every key looked up here must exist in the loaded layout, since the result of
		// findPreference is used without a null check.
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

		// The version starts empty, so if the package lookup fails the summary is set to an empty
		// string rather than left unset.
		String versionName = "";
		try
		{
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		findPreference("about_appversion").setSummary(versionName);
	}

	/**
	 * Re-reads the service state and updates the title of the service entry; it is called from
	 * both onCreate and onResume, and a fresh click listener is attached on every call.
	 */
	private void updateServicePreference()
	{
		Preference servicePreference = findPreference("pref_settings_service_enable");
		Preference serviceCategory = findPreference("pref_settings_service");
		// The category title is replaced only on Android 4.3 and later; older versions keep the
		// title from the layout.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
			serviceCategory.setTitle(getString(StringIds.service_category_title));
		}
		// Both branches leave the entry enabled; only the title differs, showing the enabled or
		// disabled text from ServiceUtils.isServiceEnabled.
		if (ServiceUtils.isServiceEnabled(context))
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
		// Below Android 4.0 nothing is inflated, but the method still returns true.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(ResourceMenus.switch_menu, menu);

			// The switch is taken from the first item of the inflated menu, so the switch item
			// must stay first in that menu resource.
			Switch serviceSwitch = (Switch) menu.getItem(0).getActionView();

			// The switch defaults to on when "pref_service_enabled" has never been written, and
			// ActionBarCheckedListener writes the same key back.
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
		// Refreshing here makes the service title current after the user returns from the system
		// settings opened by ServiceToggleClickListener.
		super.onResume();
		updateServicePreference();
	}

	static class TutorialClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;

		TutorialClickListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			// Licensed builds for the locker variant, as reported by AppInfo.isLockerPro, get
			// their own tutorial activity; every other build opens the standard one.
			activity.startActivity(new Intent(activity, AppInfo.isLockerPro(activity) ? LockerProTutorialActivity.class : TutorialActivity.class));
			return true;
		}
	}

	static class ChangelogClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;

		ChangelogClickListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			AppActions.showChangelog(activity);
			return true;
		}
	}

	static class RateClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;

		RateClickListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			AppActions.rateApp(activity);
			return true;
		}
	}

	static class ContactClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;

		ContactClickListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			AppActions.showContactDialog(activity);
			return true;
		}
	}

	/** Opens the notification access (or accessibility) settings. */
	static class ServiceToggleClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;

		ServiceToggleClickListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			AppActions.openNotificationSettings(activity);
			return true;
		}
	}

	/** Opens the web page whose address is the string resource. */
	static class LinkClickListener implements Preference.OnPreferenceClickListener
	{
		private final SettingsPreferenceActivity activity;
		private final int url;

		LinkClickListener(SettingsPreferenceActivity activity, int url)
		{
			this.activity = activity;
			this.url = url;
		}

		public boolean onPreferenceClick(Preference preference)
		{
			// The resolved string is parsed as a Uri and handed to the system with ACTION_VIEW.
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(url))));
			return true;
		}
	}

	/**
	 * Each subclass below only fixes which string resource the base class opens.
	 */
	static class SupportClickListener extends LinkClickListener
	{
		SupportClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_support_url);
		}
	}

	static class WebsiteClickListener extends LinkClickListener
	{
		WebsiteClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_website_url);
		}
	}

	static class BetaClickListener extends LinkClickListener
	{
		BetaClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_beta_url);
		}
	}

	static class FacebookClickListener extends LinkClickListener
	{
		FacebookClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_facebook_url);
		}
	}

	static class GooglePlusClickListener extends LinkClickListener
	{
		GooglePlusClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_googleplus_url);
		}
	}

	static class TwitterClickListener extends LinkClickListener
	{
		TwitterClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_twitter_url);
		}
	}

	static class HelpTranslateClickListener extends LinkClickListener
	{
		HelpTranslateClickListener(SettingsPreferenceActivity activity)
		{
			super(activity, StringIds.about_helptranslate_url);
		}
	}

	/** The action bar switch turns the whole service on or off. */
	static class ActionBarCheckedListener implements CompoundButton.OnCheckedChangeListener
	{
		private final SettingsPreferenceActivity activity;

		ActionBarCheckedListener(SettingsPreferenceActivity activity)
		{
			this.activity = activity;
		}

		public void onCheckedChanged(CompoundButton button, boolean isChecked)
		{
			// Writes the new state immediately; the switch is set from this key each time the menu
			// is created.
			PreferenceHelper.putBoolean(activity, "pref_service_enabled", isChecked);
		}
	}
}
