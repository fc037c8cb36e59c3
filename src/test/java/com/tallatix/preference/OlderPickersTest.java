/*
 * Checks the older grid and pager pickers by starting each activity with the statically imported
 * start helper, acting on its views and reading the result through PreferenceHelper. Mail and Maps
 * are installed before every test, so each app grid holds exactly two rows, with Maps at index 1
 * in the order the assertions expect.
 */
package com.tallatix.preference;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.SearchView;

import com.tallatix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tallatix.OldScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderPickersTest {

    @Before
    public void apps() {
        install("com.example.mail", "Mail");
        install("com.example.maps", "Maps");
    }

    @Test
    public void blackListListsTheAppsFiltersThemAndKeepsTheCheckedOnes() {
        BlackListActivity activity = start(BlackListActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.app_grid);
        // Checking row 1 stores only its package name; the query "mai" then matches Mail and
        // com.example.mail but neither Maps nor com.example.maps, leaving one row.
        assertEquals(2, grid.getAdapter().getCount());
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.check)).performClick();
        assertEquals("com.example.maps", PreferenceHelper.getPreferenceString(activity, "pref_display_black_list"));
        ((SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.menu_search).getActionView()).setQuery("mai", false);
        // Idling before the count is read lets the filtering started by setQuery finish.
        idle();
        assertEquals(1, grid.getAdapter().getCount());
    }

    @Test
    public void shortcutListKeepsTheCheckedLauncherActivities() {
        ShortcutListActivity activity = start(ShortcutListActivity.class);
        GridView grid = (GridView) activity.findViewById(R.id.app_grid);
        assertEquals(2, grid.getAdapter().getCount());
        ((CheckBox) grid.getChildAt(1).findViewById(R.id.check)).performClick();
        // Shortcuts are stored as package/class, the form ComponentName.flattenToString produces,
        // here with the class com.example.maps.Main.
        assertEquals("com.example.maps/com.example.maps.Main",
                PreferenceHelper.getPreferenceString(activity, "pref_display_shortcut_list"));
    }

    @Test
    public void themeSelectorStoresTheThemeShownGloballyOrForTheApp() {
        ThemeSelectorActivity global = start(ThemeSelectorActivity.class);
        ((ViewPager) global.findViewById(R.id.viewPager)).setCurrentItem(1);
        // Page 1 of the global pager stores "dark" under pref_theme as soon as it is shown, with
        // no confirm step.
        assertEquals("dark", PreferenceHelper.getPreferenceString(global, "pref_theme"));
        // With the package and setting extras, the same activity writes to that app's scope under
        // the named key; here the assertion needs page 2 to get the value page 1 gave globally.
        Intent perApp = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectorActivity.class)
                .putExtra("package", "com.example.mail").putExtra("setting", "pref_spec_theme");
        ThemeSelectorActivity app = start(ThemeSelectorActivity.class, perApp);
        ((ViewPager) app.findViewById(R.id.viewPager)).setCurrentItem(2);
        assertEquals("dark", PreferenceHelper.getScopedString(app, "com.example.mail", "pref_spec_theme"));
    }

    @Test
    public void clockSelectorAppliesTheStyleShown() {
        WidgetClockSelectorActivity activity = start(WidgetClockSelectorActivity.class);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        // Unlike the theme pager, the clock style is stored only when the apply item is clicked,
        // and the activity then finishes.
        shadowOf(activity).clickMenuItem(R.id.applyMenuItemId);
        assertEquals("clock3", PreferenceHelper.getPreferenceString(activity, "pref_widget_clock_style"));
        assertTrue(activity.isFinishing());
    }
}
