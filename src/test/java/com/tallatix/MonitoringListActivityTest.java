/*
 * Robolectric tests of MonitoringListActivity, the grid of installed apps: filtering by search,
 * the check box that turns an app off and its reset from the context menu, the tutorial and
 * settings menu on the first launch, and the TalkBack warning. Before each test, two fake apps,
 * Mail and Maps, are installed through OldScreens, so the grid starts with two entries and Mail's
 * row is the first child.
 */
package com.tallatix;

import android.content.Intent;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SearchView;

import com.tallatix.info.LockerProTutorialActivity;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.preference.SettingsPreferenceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonitoringListActivityTest {

    private MonitoringListActivity activity;
    private GridView grid;

    @Before
    public void start() {
        OldScreens.install("com.example.mail", "Mail");
        OldScreens.install("com.example.maps", "Maps");
        // OldScreens.start() runs AsyncTasks inline and drains the looper, so the grid is filled
        // by the time it returns.
        activity = OldScreens.start(MonitoringListActivity.class);
        grid = (GridView) activity.findViewById(R.id.app_grid);
    }

    @Test
    public void listsTheInstalledAppsAndFiltersThemBySearch() {
        assertEquals(2, grid.getAdapter().getCount());
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView();
        // "mai" matches Mail but not Maps, and false applies the filter without submitting the
        // query.
        search.setQuery("mai", false);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals("Mail", ((com.tallatix.model.AppInfo) grid.getAdapter().getItem(0)).getTitle());
    }

    @Test
    public void theCheckBoxTurnsAnAppOffAndResetTurnsItBackOn() {
        ((CheckBox) grid.getChildAt(0).findViewById(R.id.check)).performClick();
        // The setting is scoped to the package, so only Mail is switched off.
        assertFalse(PreferenceHelper.getScopedBoolean(activity, "com.example.mail", "pref_spec_enabled"));
        // Opens the context menu for Mail's row; this is true only if the grid handled the
        // request.
        assertTrue(grid.showContextMenuForChild(grid.getChildAt(0)));
        // Selecting the item with id 3 has to set Mail's setting back to true.
        activity.onContextItemSelected(new RoboMenuItem(3));
        assertTrue(PreferenceHelper.getScopedBoolean(activity, "com.example.mail", "pref_spec_enabled"));
    }

    @Test
    public void firstLaunchShowsTheTutorialAndTheMenuOpensTheSettings() {
        // The tutorial was started during the launch in start(), the first launch for this test.
        Intent tutorial = shadowOf(activity).getNextStartedActivity();
        assertEquals(LockerProTutorialActivity.class.getName(), tutorial.getComponent().getClassName());
        assertTrue(PreferenceHelper.getBooleanOrFalse(activity, "pref_flag_first_launch"));
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        // The settings screen is started through the application, so the start is read from the
        // application's shadow, not the activity's.
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(SettingsPreferenceActivity.class.getName(), settings.getComponent().getClassName());
    }

    @Test
    public void withTalkBackOnTheScreenWarnsOnce() {
        // TalkBack is turned on only after the screen from start() is already up, so only the
        // second screen started below can show the warning.
        Settings.Secure.putInt(activity.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(activity.getContentResolver(), "enabled_accessibility_services",
                "com.google.android.marvin.talkback/.TalkBackService");
        OldScreens.start(MonitoringListActivity.class);
        assertEquals(activity.getString(R.string.talkbackTitle),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(PreferenceHelper.getBooleanOrFalse(activity, "pref_flag_talkback_dialog"));
    }
}
