/*
 * Shared base for the app's preference screens. It loads an XML hierarchy, removes hidden entries,
 * locks paid ones, and offers helpers that bind checkbox, list and ringtone preferences to values
 * kept through PreferenceHelper. loadPreferencesXml runs the removal pass and then the lock pass,
 * and the bind helpers consult isPreferenceAllowed, so subclasses must load XML before binding.
 * Both key lists come from string-array resources: pref_hide for removal, and pref_allow_lite for
 * keys that stay usable when AppInfo reports that an upgrade is needed. onCreate sets the shared
 * context that every helper uses, and onCreateView builds the layout with its floating action
 * button.
 */
package com.tallatix.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.RingtonePreference;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import com.github.machinarius.preferencefragment.PreferenceFragment;
import com.melnykov.fab.FloatingActionButton;
import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.sound.RingtoneHelper;
import com.tallatix.util.ImageLoaderConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Set to the activity in onCreate; every bind helper and listener uses it, so they must run
     * after onCreate.
     */
    protected Context context;

    /**
     * Assigned in onCreate from AppInfo.getPreferences and available to subclasses.
     */
    protected SharedPreferences preferences;

    /**
     * Set in onCreateView and returned by getFloatingActionButton; it is null before the view
     * exists.
     */
    private FloatingActionButton floatingActionButton;

    // Recursively looks for the group that directly contains pref.
    private PreferenceGroup findParentGroup(PreferenceGroup root,
            Preference pref) {
        // Depth-first search: a match at this level returns root, otherwise each nested group is
        // searched and the first hit wins; null means pref is not under root.
        for (int i = 0; i < root.getPreferenceCount(); ++i) {
            Preference preference = root.getPreference(i);
            if (preference == pref)
                return root;

            if (PreferenceGroup.class.isInstance(preference)) {
                PreferenceGroup found = findParentGroup(
                        (PreferenceGroup) preference, pref);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void lockPaidPreferences(PreferenceCategory preference) {
        // Disables and relabels each keyed child of one category that is not in the lite
        // allow-list; children without a key are left alone.
        final List<String> allowedPrefs = Arrays.asList(getResources()
                .getStringArray(R.array.pref_allow_lite));
        for (int i = 0; i < preference.getPreferenceCount(); i++) {
            Preference pref = preference.getPreference(i);
            if (pref.getKey() != null) {
                if (!allowedPrefs.contains(pref.getKey())) {
                    markAsPaidFeature(context, pref);
                }
            }
        }
    }

    /**
     * Maps a stored value to its display entry by scanning entryValues. If several values match,
     * the last one wins; if none match, position stays 0, so for values {"0","1","2"} and input
     * "9" the first entry is returned. An empty entries array makes the final index throw.
     */
    protected static String getEntryForValue(ListPreference list,
            String preferenceValue) {
        int position = 0;
        int i = 0;
        for (CharSequence value : list.getEntryValues()) {
            if (value.toString().equals(preferenceValue)) {
                position = i;
            }
            i++;
        }
        return list.getEntries()[position].toString();
    }

    /**
     * Disables each direct child; the category itself stays enabled.
     */
    private void disableCategory(PreferenceCategory category) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            Preference pref = category.getPreference(i);
            pref.setEnabled(false);
        }
    }

    /**
     * Re-enables children that pass isPreferenceAllowed; it never disables anything, so children
     * that fail keep their current state.
     */
    private void enableAllowedIn(PreferenceCategory category) {
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            Preference pref = category.getPreference(i);
            if (pref.getKey() != null) {
                if (isPreferenceAllowed(pref.getKey()))
                    pref.setEnabled(true);
            }
        }
    }

    // Entries of pref_hide match either a plain key or "categoryKey:prefKey".
    private void removeHiddenIn(PreferenceCategory category) {
        final List<String> prefsToHide = Arrays.asList(getResources()
                .getStringArray(R.array.pref_hide));
        // Children are copied first because removing while indexing the category would shift later
        // items down: removing index 1 moves index 2 into slot 1, and the loop would skip it.
        final List<Preference> prefsToRemove = new ArrayList<Preference>();
        for (int i = 0; i < category.getPreferenceCount(); i++) {
            prefsToRemove.add(category.getPreference(i));
        }

        for (Preference pref : prefsToRemove) {
            if (pref.getKey() != null) {
                // For category "general" and preference "sound", either "sound" or "general:sound"
                // in pref_hide removes it.
                if (prefsToHide.contains(pref.getKey())
                        || prefsToHide.contains(category.getKey() + ":" + pref.getKey()))
                    category.removePreference(pref);
            }
        }
    }

    /**
     * Only top-level items and the direct children of keyed categories are checked; a category
     * without a key is not searched.
     */
    private void removeHiddenPreferences() {
        final List<String> prefsToHide = Arrays.asList(getResources()
                .getStringArray(R.array.pref_hide));
        final List<Preference> prefsToRemove = new ArrayList<Preference>();
        // Same snapshot step as in removeHiddenIn, taken over the screen's top-level items so
        // removals cannot shift the loop.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            prefsToRemove.add(getPreferenceScreen().getPreference(i));
        }

        for (Preference pref : prefsToRemove) {
            if (pref.getKey() != null) {
                if (pref instanceof PreferenceCategory) {
                    // A hidden category is dropped whole; otherwise its children are filtered one
                    // by one.
                    if (prefsToHide.contains(pref.getKey()))
                        getPreferenceScreen().removePreference(pref);
                    else
                        removeHiddenIn((PreferenceCategory) pref);
                } else {
                    if (prefsToHide.contains(pref.getKey())) {
                        // Items here come straight from the screen, so getParentGroup returns the
                        // screen itself.
                        getParentGroup(pref).removePreference(pref);
                    }
                }
            }
        }
    }

    /**
     * Runs only when an upgrade is needed, and walks the same two levels as the hide pass; keyless
     * categories are not searched.
     */
    private void applyLiteRestrictions() {
        if (AppInfo.isUpgradeNeeded(context)) {
            final List<String> allowedPrefs = Arrays.asList(getResources()
                    .getStringArray(R.array.pref_allow_lite));
            for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
                Preference pref = getPreferenceScreen().getPreference(i);
                if (pref.getKey() != null) {
                    if (pref instanceof PreferenceCategory) {
                        lockPaidPreferences((PreferenceCategory) pref);
                    } else {

                        if (!allowedPrefs.contains(pref.getKey())) {
                            markAsPaidFeature(context, pref);
                        }
                    }
                }
            }
        }
    }

    protected PreferenceGroup getParentGroup(Preference preference) {
        return findParentGroup(getPreferenceScreen(), preference);
    }

    /**
     * A null preference is ignored, which lets findPreference results be passed without a check.
     */
    protected void markAsPaidFeature(Context context, Preference preference) {
        if (preference != null) {
            preference.setEnabled(false);
            preference.setSummary(context.getString(R.string.pref_paid_feature));
        }
    }

    /**
     * Binds a boolean key: the change listener stores the new state, and each click shows an alert
     * with message when the stored value for key is true. Missing or locked keys get no listeners.
     */
    protected void bindPaidToggle(final Context context, final String key,
            final String message) {
        if (isPreferenceAllowed(key)) {
            Preference preference = findPreference(key);

            if (preference != null) {
                preference
                        .setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

                            @Override
                            public boolean onPreferenceClick(
                                    Preference preference) {
                                if (PreferenceHelper
                                        .getBoolean(context, key)) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(
                                            context).create();
                                    alertDialog
                                            .setTitle(getString(android.R.string.dialog_alert_title));
                                    alertDialog.setMessage(message);
                                    alertDialog.setButton(
                                            AlertDialog.BUTTON_POSITIVE,
                                            getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                                                // The OK button only closes the alert.
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            });
                                    alertDialog.show();
                                }
                                return true;
                            }

                        });
                preference
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object value) {
                                // Compares the value's text with "true", so any other value stores
                                // false.
                                if (value.toString().equals("true")) {
                                    PreferenceHelper
                                            .putBoolean(context, key, true);
                                } else {
                                    PreferenceHelper.putBoolean(context, key,
                                            false);
                                }
                                return true;
                            }
                        });
            }
        }
    }

    /**
     * Attaches the listener only to preferences that exist and pass isPreferenceAllowed.
     */
    protected void setClickListener(String key,
            Preference.OnPreferenceClickListener listener) {
        if (isPreferenceAllowed(key)) {
            Preference preference = findPreference(key);
            if (preference != null) {
                preference.setOnPreferenceClickListener(listener);
            }
        }
    }

    protected void bindCheckPreference(String prefName,
            final PreferenceChangeCallback listener) {
        bindScopedCheckPreferenceWithCallback(null, prefName, listener);
    }

    protected void bindScopedCheckPreference(String scope, String prefName) {
        bindScopedCheckPreferenceWithCallback(scope, prefName, null);
    }

    // A non-null scope stores the value under "scope:prefName".
    protected void bindScopedCheckPreferenceWithCallback(final String scope,
            final String prefName, final PreferenceChangeCallback listener) {
        // Missing, keyless or locked preferences are left unbound and keep whatever state
        // markAsPaidFeature gave them.
        if (isPreferenceAllowed(prefName)) {
            CheckBoxPreference checkPref = (CheckBoxPreference) findPreference(prefName);
            if (checkPref != null) {
                // With no scope the plain key is read; otherwise getScopedBoolean receives the
                // scope and key separately, while the write below builds the combined key string
                // itself.
                if (scope == null) {
                    checkPref
                            .setChecked(PreferenceHelper.getBoolean(
                                    context, prefName));
                } else {
                    checkPref.setChecked(PreferenceHelper.getScopedBoolean(
                            context, scope, prefName));
                }

                checkPref
                        .setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(
                                    Preference preference, Object value) {
                                if (scope != null) {
                                    if (value.toString().equals(
                                            Boolean.TRUE.toString())) {
                                        PreferenceHelper.putBoolean(context,
                                                scope + ":" + prefName, true);
                                    } else {
                                        PreferenceHelper.putBoolean(context,
                                                scope + ":" + prefName, false);
                                    }
                                } else {
                                    if (value.toString().equals(
                                            Boolean.TRUE.toString())) {
                                        PreferenceHelper.putBoolean(context,
                                                prefName, true);
                                    } else {
                                        PreferenceHelper.putBoolean(context,
                                                prefName, false);
                                    }
                                }
                                // The callback runs only after the value is stored, and only when
                                // one was given.
                                if (listener != null) {
                                    listener.onValueChanged(value);
                                }
                                return true;
                            }
                        });
            }
        }
    }

    // A preference is usable when it exists and is either allowed in the lite
    // version or no upgrade is needed.
    protected boolean isPreferenceAllowed(String prefName) {
        // The allow-list is read from resources again on every call, and a preference found
        // without a key also counts as not allowed.
        Preference preference = findPreference(prefName);
        if (preference != null)
            if (preference.getKey() != null) {
                final List<String> allowedPrefs = Arrays.asList(getResources()
                        .getStringArray(R.array.pref_allow_lite));
                if (allowedPrefs.contains(preference.getKey())) {
                    return true;
                } else {
                    if (!AppInfo.isUpgradeNeeded(context)) {
                        return true;
                    }
                }
            }
        return false;
    }

    protected void loadPreferencesXml(int resId) {
        // Order matters: hidden items are removed before lite locking, so removed keys are never
        // locked. Both passes must finish before subclasses bind, because the bind helpers skip
        // keys that findPreference no longer finds.
        addPreferencesFromResource(resId);
        removeHiddenPreferences();
        applyLiteRestrictions();
    }

    /**
     * The no-op callback behaves the same as passing null.
     */
    protected void bindCheckPreferenceSimple(String prefName) {
        bindScopedCheckPreferenceWithCallback(null, prefName,
                new PreferenceChangeCallback() {
                    @Override
                    public void onValueChanged(Object newValue) {
                    }
                });
    }

    protected void bindListPreference(String prefName,
            PreferenceChangeCallback listener) {
        bindScopedListPreference(null, prefName, listener);
    }

    protected void bindScopedIntListPreference(final String scope,
            final String prefName) {
        // With a scope, the stored int for that scope sets both the list value and the summary;
        // without one, no stored value is loaded and only the summary is refreshed from the list's
        // current entry.
        if (isPreferenceAllowed(prefName)) {
            final ListPreference list = (ListPreference) findPreference(prefName);
            if (list != null) {
                if (scope != null) {
                    int preferenceValue = PreferenceHelper.getScopedInt(
                            context, scope, prefName);
                    list.setValue(String.valueOf(preferenceValue));
                    list.setSummary(getEntryForValue(list,
                            String.valueOf(preferenceValue)));
                } else {
                    list.setSummary(list.getEntry());
                }
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        if (scope != null) {
                            // Entry values must be integer strings, since parseInt throws on
                            // anything else. The summary uses newValue because the list takes the
                            // new value only after this listener returns true.
                            PreferenceHelper.putInt(context, scope + ":"
                                    + prefName, Integer.parseInt(newValue
                                    .toString()));
                        } else {
                            PreferenceHelper.putInt(context, prefName,
                                    Integer.parseInt(newValue.toString()));
                        }
                        preference.setSummary(getEntryForValue(
                                (ListPreference) preference,
                                newValue.toString()));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * String version of the scoped list binding; it also passes the scope on to
     * VibrationPreference lists and calls the optional listener after storing.
     */
    protected void bindScopedListPreference(final String scope,
            final String prefName, final PreferenceChangeCallback listener) {
        if (isPreferenceAllowed(prefName)) {
            final ListPreference list = (ListPreference) findPreference(prefName);
            if (list != null) {
                if (scope != null) {
                    String preferenceValue = PreferenceHelper.getScopedString(
                            context, scope, prefName);
                    list.setValue(preferenceValue);
                    list.setSummary(getEntryForValue(list, preferenceValue));
                    if (list instanceof VibrationPreference)
                        ((VibrationPreference) list).setScope(scope);
                } else {
                    list.setSummary(list.getEntry());
                }
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        if (scope != null) {
                            PreferenceHelper.putString(context, scope + ":"
                                    + prefName, newValue.toString());
                        } else {
                            PreferenceHelper.putString(context, prefName,
                                    newValue.toString());
                        }

                        preference.setSummary(getEntryForValue(
                                (ListPreference) preference,
                                newValue.toString()));
                        if (listener != null) {
                            listener.onValueChanged(newValue);
                        }
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Covers top-level items and the direct children of categories; the categories themselves stay
     * enabled.
     */
    protected void disableAllPreferences() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if (pref instanceof PreferenceCategory) {
                disableCategory((PreferenceCategory) pref);
            } else {
                pref.setEnabled(false);
            }
        }
    }

    /**
     * Unscoped int list: the summary comes from the list's own current entry, and changes are
     * stored as ints under prefName. BannerPreferenceFragment overrides this to load the stored
     * value first.
     */
    protected void bindIntListPreference(final String prefName) {
        if (isPreferenceAllowed(prefName)) {
            final ListPreference list = (ListPreference) findPreference(prefName);
            if (list != null) {
                list.setSummary(list.getEntry());
                list.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                    public boolean onPreferenceChange(Preference preference,
                            Object newValue) {
                        PreferenceHelper.putInt(context, prefName,
                                Integer.valueOf(newValue.toString()));
                        preference.setSummary(getEntryForValue(
                                (ListPreference) preference,
                                newValue.toString()));
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Only sets the summary, from the title RingtoneHelper returns for the "scope:prefName" key;
     * no change listener is attached, so the summary shows the selection as it was at bind time.
     */
    protected void bindScopedRingtonePreference(final String scope, String prefName) {
        if (isPreferenceAllowed(prefName)) {
            RingtonePreference pref = (RingtonePreference) findPreference(prefName);
            if (pref != null) {
                pref.setSummary(RingtoneHelper.getSelectedRingtoneTitle(context, scope + ":" + prefName));
            }
        }
    }

    /**
     * Reverses disableAllPreferences for allowed keys only, over the same two levels; items that
     * fail the check stay disabled.
     */
    protected void enableAllowedPreferences() {
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            Preference pref = getPreferenceScreen().getPreference(i);
            if (pref instanceof PreferenceCategory) {
                enableAllowedIn((PreferenceCategory) pref);
            } else {
                if (isPreferenceAllowed(pref.getKey()))
                    pref.setEnabled(true);
            }
        }
    }

    protected void bindListPreferenceSimple(String prefName) {
        bindScopedListPreference(null, prefName,
                new PreferenceChangeCallback() {
                    @Override
                    public void onValueChanged(Object newValue) {
                    }
                });
    }

    protected FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    /**
     * Unscoped counterpart of bindScopedRingtonePreference, which looks up the title by prefKey
     * alone.
     */
    protected void bindRingtonePreference(String prefKey) {
        if (isPreferenceAllowed(prefKey)) {
            RingtonePreference pref = (RingtonePreference) findPreference(prefKey);
            if (pref != null) {
                pref.setSummary(RingtoneHelper.getSelectedRingtoneTitle(context, prefKey));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Subclasses depend on this being set before their own onCreate code runs, so they call
        // super.onCreate first.
        context = getActivity();
        ImageLoaderConfig.initImageLoader(context);
        preferences = AppInfo.getPreferences(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes the activity, yet the item is still passed to the superclass, and its
        // result is returned.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflates the shared layout; subclasses that call super.onCreateView get this view back
        // with the button already styled.
        View view = inflater.inflate(R.layout.fragment_preference, container,
                false);
        floatingActionButton = (FloatingActionButton) view
                .findViewById(R.id.button_floating_action);
        // The button gets the entry animation and the accent colors, then is attached to the list
        // so the library can react to its scrolling.
        Animation anim = AnimationUtils.loadAnimation(context,
                R.anim.floating_action_button);
        floatingActionButton.setAnimation(anim);
        floatingActionButton.setColorNormal(getResources().getColor(
                R.color.app_color_accent));
        floatingActionButton.setColorPressed(getResources().getColor(
                R.color.app_color_accent_light));
        ListView listview = (ListView) view.findViewById(android.R.id.list);
        floatingActionButton.attachToListView(listview);
        return view;
    }

    /**
     * Callback that the bind helpers invoke with the raw new value after it has been stored.
     */
    public interface PreferenceChangeCallback {
        public void onValueChanged(Object newValue);
    }
}
