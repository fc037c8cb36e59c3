/*
 * Drives the apps section of MainActivity under Robolectric. setUp puts two user apps and one
 * system app into the shadow package manager. Each test then opens the section through the
 * navigation drawer and taps tabs to reach the grid of the page shown. The tabs are checked by the
 * names they list, and the first tab's grid is reused for search filtering, the per-app checkbox,
 * a tap that opens per-app settings, and a long-press menu. Without the notification-listener
 * secure setting, a tap instead raises a dialog that asks for access.
 */
package com.tallatix.apps;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.notification.AppEntry;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.specific.SpecificPreferenceActivity;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsPagerFragmentTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @Before
    public void setUp() {
        // Running async tasks inline lets the app lists load during the looper idles that follow,
        // so the grids are already filled when the test reads their counts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Written before any activity is built, so MainActivity sees it as soon as it starts.
        PreferenceHelper.putBoolean(context, "flag_tutorial", true);
        install("com.example.mail", "Mail", 0);
        install("com.example.maps", "Maps", 0);
        // Only Phone carries FLAG_SYSTEM, so the test expects it alone on tab 1, while tab 0 holds
        // Mail, Maps and the app's own package.
        install("com.example.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        // The app's own package also needs an icon, because it appears in the user grid as
        // "Tallatix" next to the installed apps.
        shadowOf(context.getPackageManager()).setApplicationIcon("com.tallatix", new ColorDrawable(Color.GRAY));
    }

    /**
     * Builds a minimal PackageInfo whose nonLocalizedLabel becomes the shown name as given. It
     * also registers a plain grey icon so that icon loading always has something to return.
     */
    private void install(String packageName, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(context.getPackageManager()).installPackage(info);
        shadowOf(context.getPackageManager()).setApplicationIcon(packageName, new ColorDrawable(Color.GRAY));
    }

    private void openApps() {
        // The drawer row is matched by its section title rather than by a fixed position; if no
        // row matches, nothing is clicked and the later fragment lookups fail.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            if (main.getString(R.string.section_apps).equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        // Commits the fragment transaction queued by the click and runs the inline loading it
        // starts.
        ShadowLooper.idleMainLooper();
    }

    /** Taps the tab, then returns the grid of the page shown. */
    private GridView tab(int position) {
        // The tab strip's first child holds one view per tab, so position indexes it directly: 0
        // user apps, 1 system apps, 2 all apps, as the assertions use them.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tabs)).getChildAt(0);
        tabs.getChildAt(position).performClick();
        ShadowLooper.idleMainLooper();
        Fragment apps = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // The pager keeps neighbouring pages alive as child fragments, so the shown page is told
        // apart by its user-visible hint.
        for (Fragment page : apps.getChildFragmentManager().getFragments()) {
            if (page.getUserVisibleHint()) return (GridView) page.getView().findViewById(R.id.grid);
        }
        throw new AssertionError("no page shown");
    }

    /**
     * Reads each adapter item as an AppEntry in grid order, so the assertions check order as well
     * as content.
     */
    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) names.add(((AppEntry) grid.getItemAtPosition(i)).getName());
        return names;
    }

    @Test
    public void tabsListTheAppsByKindAndSearchUncheckAndTapWork() {
        // Naming the app's listener component here counts as notification access granted; the
        // second test leaves it out and gets the access dialog instead.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.tallatix/com.tallatix.service.NotificationListenerKitKat");
        openApps();

        assertEquals(Arrays.asList("Phone"), names(tab(1)));
        // containsAll is used because the all-apps tab may list entries besides the three
        // installed ones.
        assertTrue(names(tab(2)).containsAll(Arrays.asList("Mail", "Maps", "Phone")));
        GridView user = tab(0);
        assertEquals(Arrays.asList("Mail", "Maps", "Tallatix"), names(user));

        Toolbar toolbar = (Toolbar) main.findViewById(R.id.toolbar_actionbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.menu_search).getActionView()).setQuery("ma", false);
        assertEquals(Arrays.asList("Mail", "Maps"), names(user));

        // After filtering, child 1 is Maps. Its checkbox turns off pref_spec_enabled only within
        // that package's scope, and Mail's value stays true.
        user.getChildAt(1).findViewById(R.id.app_list_item_checkbox).performClick();
        assertFalse(PreferenceHelper.getScopedBoolean(context, "com.example.maps", "pref_spec_enabled"));
        assertTrue(PreferenceHelper.getScopedBoolean(context, "com.example.mail", "pref_spec_enabled"));

        // Child 0 is Mail. The tap must start SpecificPreferenceActivity carrying the package name
        // as an extra.
        user.performItemClick(user.getChildAt(0), 0, 0);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SpecificPreferenceActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals("com.example.mail", settings.getStringExtra("packageName"));
    }

    @Test
    public void withoutNotificationAccessTapAsksForIt() {
        openApps();
        GridView user = tab(0);
        // The view is null here, which is enough for the click listener; with access missing, the
        // positive button must lead to the system listener settings.
        user.performItemClick(null, 0, 0);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void withTheAdHeaderTapAndLongPressPickTheAppTouched() {
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                "com.tallatix/com.tallatix.service.NotificationListenerKitKat");
        openApps();
        GridViewWithHeaderAndFooter user = (GridViewWithHeaderAndFooter) tab(0);
        // The grid as the app builds it when an upgrade is needed: a header row added before the adapter.
        ListAdapter apps = user.getAdapter();
        // The adapter is detached so the header can go in ahead of it. Setting it back places the
        // apps after the header row.
        user.setAdapter(null);
        user.addHeaderView(new View(main));
        user.setAdapter(apps);
        ShadowLooper.idleMainLooper();
        // A header fills a whole row, so the first app sits at position numColumns. For example,
        // with 3 columns Mail is at position 3.
        int firstApp = user.getNumColumns();

        // Position firstApp must resolve to Mail, which shows that the tap handler skips the
        // header row's positions.
        user.performItemClick(null, firstApp, 0);
        assertEquals("com.example.mail", shadowOf(main).getNextStartedActivity().getStringExtra("packageName"));
        // The long press gets firstApp + 1 as its position with the child view at firstApp, and
        // the menu must act on Maps, the app at that position.
        user.getOnItemLongClickListener().onItemLongClick(user, user.getChildAt(firstApp), firstApp + 1, 0);
        ShadowLooper.idleMainLooper();
        String[] windows = WindowManagerGlobal.getInstance().getViewRootNames();
        // The popup menu is a window of its own, and the last root view registered is taken as the
        // newest one.
        ViewGroup popup = (ViewGroup) WindowManagerGlobal.getInstance().getRootView(windows[windows.length - 1]);
        ListView menu = (ListView) ((ViewGroup) popup.getChildAt(0)).getChildAt(0);
        // Menu item 2 opens the app's system settings with a package: URI, here for Maps.
        menu.performItemClick(null, 2, 0);
        assertEquals("package:com.example.maps", shadowOf(main).getNextStartedActivity().getDataString());
    }
}
