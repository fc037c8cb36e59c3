/*
 * Gives the settings screens a shared setup. onCreate points the PreferenceManager at the app's
 * named preference file before a subclass loads its XML, and the bind methods then find a
 * preference by key, fill it from PreferenceHelper and attach a change listener. Each bind method
 * returns quietly when its key is not in the loaded XML, so the same calls work on screens that
 * lack some keys. The per-app bindSpecific variants turn off the preference's own persistence and
 * write through PreferenceHelper's scoped put methods instead. The shared listSummary and
 * ringtoneSummary listeners keep the summaries current.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.text.TextUtils;
import android.view.MenuItem;

import com.tallatix.R;

/**
 * Base of the older settings screens: a PreferenceActivity on the app's preference file. The bind
 * methods show each setting as the code reads it (PreferenceHelper, with the "<key>_default"
 * resources) and keep summaries current; the bindSpecific ones keep a per-app value under
 * "<package>:<key>". The setup* and hasPreference names are the same methods under the spelling
 * AdvancedPreferenceActivity uses.
 */
public class EnhancedPreferenceActivity extends PreferenceActivity {

	/**
	 * Both contexts are set in onCreate, and the bind methods and listeners read them, so they are
	 * null until super.onCreate has run in a subclass.
	 */
	Context context;
	Context appContext;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		appContext = getApplicationContext();
		// This has to run before loadPreferences, because the inflated preferences read and write
		// the file named here. MODE_MULTI_PROCESS makes the file reload when another process has
		// changed it.
		getPreferenceManager().setSharedPreferencesName(getString(R.string.app_preferences));
		getPreferenceManager().setSharedPreferencesMode(Context.MODE_MULTI_PROCESS);
	}

	@SuppressWarnings("deprecation")
	void loadPreferences(int xml) {
		addPreferencesFromResource(xml);
	}

	void setupActionBar() {
		// getActionBar returns null on themes without an action bar, so the up arrow is enabled
		// only when there is one.
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The up arrow just finishes this screen, which returns to the screen that started it.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressWarnings("deprecation")
	boolean isPreferenceAvailable(String key) {
		return findPreference(key) != null;
	}

	boolean hasPreference(String key) {
		return isPreferenceAvailable(key);
	}

	@SuppressWarnings("deprecation")
	PreferenceGroup findParent(Preference preference) {
		return findParent(getPreferenceScreen(), preference);
	}

	/**
	 * Depth-first search that returns the group directly holding the preference, or null when the
	 * preference is nowhere under this group.
	 */
	private PreferenceGroup findParent(PreferenceGroup group, Preference preference) {
		for (int i = 0; i < group.getPreferenceCount(); i++) {
			Preference child = group.getPreference(i);
			if (child == preference)
				return group;
			if (child instanceof PreferenceGroup) {
				PreferenceGroup parent = findParent((PreferenceGroup) child, preference);
				if (parent != null)
					return parent;
			}
		}
		return null;
	}

	@SuppressWarnings("deprecation")
	void bindCheckbox(String key) {
		// Sets the check state from PreferenceHelper rather than from what the check box loaded
		// itself. Later changes are still persisted by the check box under the same key.
		CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
		if (preference != null)
			preference.setChecked(PreferenceHelper.getBoolean(context, key));
	}

	void setupCheckBox(String key) {
		bindCheckbox(key);
	}

	/** A check box that shows the message when it is turned on. */
	@SuppressWarnings("deprecation")
	void bindCheckboxWithMessage(final Context dialogContext, String key, final String message) {
		bindCheckbox(key);
		Preference preference = findPreference(key);
		if (preference == null)
			return;
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Only switching the box on shows the message, and the change is accepted either
				// way.
				if ((Boolean) newValue)
					new AlertDialog.Builder(dialogContext).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
				return true;
			}
		});
	}

	void setupWithWarning(Context dialogContext, String key, String message) {
		bindCheckboxWithMessage(dialogContext, key, message);
	}

	@SuppressWarnings("deprecation")
	void bindListPreference(String key) {
		ListPreference preference = (ListPreference) findPreference(key);
		if (preference == null)
			return;
		// A null value leaves the list on the value it loaded itself. The summary then shows that
		// value's entry, or nothing if the value matches no entry.
		String value = PreferenceHelper.getPreferenceString(context, key);
		if (value != null)
			preference.setValue(value);
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(listSummary);
	}

	void setupList(String key) {
		bindListPreference(key);
	}

	/** The seek bar preference shows and stores its own value. */
	void bindSeekBar(String key) {
	}

	void setupSlider(String key) {
		bindSeekBar(key);
	}

	@SuppressWarnings("deprecation")
	void bindActivity(String key, Class<?> activity) {
		Preference preference = findPreference(key);
		if (preference != null)
			preference.setIntent(new Intent(context, activity));
	}

	void setupActivityLink(String key, Class<?> activity) {
		bindActivity(key, activity);
	}

	@SuppressWarnings("deprecation")
	void addActivityPreference(String key, int icon, Class<?> activity) {
		bindActivity(key, activity);
		findPreference(key).setIcon(icon);
	}

	@SuppressWarnings("deprecation")
	void bindRingtonePreference(String key) {
		Preference preference = findPreference(key);
		if (preference == null)
			return;
		// An empty or missing URI gives an empty summary, as ringtoneTitle shows.
		preference.setSummary(ringtoneTitle(PreferenceHelper.getPreferenceString(context, key)));
		preference.setOnPreferenceChangeListener(ringtoneSummary);
	}

	/** A text value, shown as the summary. */
	@SuppressWarnings("deprecation")
	void bindStringPreference(String key, String value) {
		Preference preference = findPreference(key);
		if (preference == null)
			return;
		// Only an EditTextPreference holds text to set, so any other type just gets the summary.
		if (preference instanceof EditTextPreference)
			((EditTextPreference) preference).setText(value);
		preference.setSummary(value);
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The summary follows each new value as it is accepted.
				preference.setSummary((String) newValue);
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	void bindSpecificList(final String packageName, final String key) {
		ListPreference preference = (ListPreference) findPreference(key);
		if (preference == null)
			return;
		// Persistence is turned off so the preference never writes the global key. The listener
		// below stores the value under the package scope instead.
		preference.setPersistent(false);
		// A null value keeps the XML default selected.
		String value = PreferenceHelper.getScopedString(context, packageName, key);
		if (value != null)
			preference.setValue(value);
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceHelper.putScopedString(context, packageName, key, (String) newValue);
				// Hands the summary update to listSummary, whose true return lets the list show
				// the new choice.
				return listSummary.onPreferenceChange(preference, newValue);
			}
		});
	}

	/** A default / on / off list (-1, 1, 2), kept as an int. */
	@SuppressWarnings("deprecation")
	void bindSpecificToggle(final String packageName, final String key) {
		ListPreference preference = (ListPreference) findPreference(key);
		if (preference == null)
			return;
		preference.setPersistent(false);
		// The stored int is turned back into an entry value, so for example 1 becomes "1" and
		// selects the entry whose value is "1".
		preference.setValue(String.valueOf(PreferenceHelper.getScopedInt(context, packageName, key)));
		preference.setSummary(preference.getEntry());
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Entry values have to be numeric strings, because they are parsed back to int
				// before they are stored.
				PreferenceHelper.putScopedInt(context, packageName, key, Integer.parseInt((String) newValue));
				return listSummary.onPreferenceChange(preference, newValue);
			}
		});
	}

	@SuppressWarnings("deprecation")
	void bindSpecificCheckbox(final String packageName, final String key) {
		CheckBoxPreference preference = (CheckBoxPreference) findPreference(key);
		if (preference == null)
			return;
		preference.setPersistent(false);
		preference.setChecked(PreferenceHelper.getScopedBoolean(context, packageName, key));
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Returns true so the check box shows the new state, even though it does not
				// persist it.
				PreferenceHelper.putScopedBoolean(context, packageName, key, (Boolean) newValue);
				return true;
			}
		});
	}

	@SuppressWarnings("deprecation")
	void bindSpecificRingtone(final String packageName, final String key) {
		Preference preference = findPreference(key);
		if (preference == null)
			return;
		preference.setPersistent(false);
		// The title is read from the package-scoped URI, and later picks are saved under that
		// scope before ringtoneSummary refreshes the summary.
		preference.setSummary(ringtoneTitle(PreferenceHelper.getScopedString(context, packageName, key)));
		preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				PreferenceHelper.putScopedString(context, packageName, key, (String) newValue);
				return ringtoneSummary.onPreferenceChange(preference, newValue);
			}
		});
	}

	/** Opens ThemeSelectorActivity with these extras. */
	@SuppressWarnings("deprecation")
	void addThemePreference(String key, Bundle extras) {
		Preference preference = findPreference(key);
		if (preference != null)
			preference.setIntent(new Intent(context, ThemeSelectorActivity.class).putExtras(extras));
	}

	/**
	 * Returns "" for a null or empty URI, and also when RingtoneManager cannot resolve the URI.
	 * Otherwise it returns the ringtone's display title.
	 */
	String ringtoneTitle(String uri) {
		Ringtone ringtone = TextUtils.isEmpty(uri) ? null : RingtoneManager.getRingtone(context, Uri.parse(uri));
		return ringtone == null ? "" : ringtone.getTitle(context);
	}

	/**
	 * Shared by every list this screen binds: it finds the new value's index and shows that entry,
	 * or clears the summary when the value is not among the entry values.
	 */
	private final Preference.OnPreferenceChangeListener listSummary = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			ListPreference list = (ListPreference) preference;
			int index = list.findIndexOfValue((String) newValue);
			list.setSummary(index >= 0 ? list.getEntries()[index] : null);
			return true;
		}
	};

	/**
	 * Shows the title of the newly picked ringtone URI as the summary.
	 */
	private final Preference.OnPreferenceChangeListener ringtoneSummary = new Preference.OnPreferenceChangeListener() {
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			preference.setSummary(ringtoneTitle((String) newValue));
			return true;
		}
	};
}
