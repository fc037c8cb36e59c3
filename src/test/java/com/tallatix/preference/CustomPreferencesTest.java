/*
 * Drives the real settings screens under Robolectric the way a user would, then checks what lands
 * in preferences. The tests fake installed apps through ShadowPackageManager, open a drawer
 * section with openSection, tap rows with click and answer dialogs with ok. They then read the
 * stored value back through PreferenceHelper or the started Intent. The static helpers below are
 * public so the other settings tests can reuse them, and each tap is followed by draining the main
 * looper so posted work has run before any assertion.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.preference.ListPreference;
import android.preference.Preference;
import android.text.SpannedString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.tallatix.MainActivity;
import com.tallatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomPreferencesTest {

    @Test
    public void appSelectorStoresThePickedAppUnderItsKey() {
        MainActivity main = openSection(R.string.section_notifications);
        // The camera app gets a package, an activity and a MAIN/LAUNCHER filter, all set up before
        // the tap that opens the dialog listing apps.
        ShadowPackageManager pm = shadowOf(main.getPackageManager());
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Main");
        PackageInfo app = new PackageInfo();
        app.packageName = "com.example.camera";
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = app.packageName;
        pm.installPackage(app);
        pm.addActivityIfNotPresent(camera);
        // The anonymous IntentFilter subclass adds the launcher category in its instance
        // initializer, giving a MAIN filter with CATEGORY_LAUNCHER in one expression.
        pm.addIntentFilterForActivity(camera, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
        click(main, "pref_lockscreen_camera");
        // Row 0 of the dialog's list is built directly from its adapter and its R.id.selectable
        // view is clicked; with one app installed, the test expects that row to be the camera and
        // its package name to be what gets stored.
        dialog().getListView().getAdapter().getView(0, null, dialog().getListView()).findViewById(R.id.selectable).performClick();
        assertEquals("com.example.camera", PreferenceHelper.getPreferenceString(main, "pref_lockscreen_camera"));
    }

    @Test
    public void iconPackWithoutPacksOffersAStoreSearch() {
        MainActivity main = openSection(R.string.section_notifications);
        // No icon pack is installed in this test, so on OK the dialog must lead to a market search
        // URI rather than a pack list.
        click(main, "pref_notification_icon_pack");
        ok();
        assertEquals(Uri.parse("market://search?q=icon pack"), shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void anIconPackWithAStyledNameIsListedByThatName() {
        // The pack is installed on the application's package manager before openSection builds the
        // activity, and the entries are read from that freshly built screen.
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        PackageInfo pack = new PackageInfo();
        pack.packageName = "com.example.icons";
        pack.applicationInfo = new ApplicationInfo();
        pack.applicationInfo.packageName = pack.packageName;
        // The label is a SpannedString rather than a String; the assertion compares its toString,
        // so a styled label must come through as its plain text.
        pack.applicationInfo.nonLocalizedLabel = new SpannedString("Icons");
        pm.installPackage(pack);
        ComponentName theme = new ComponentName(pack.packageName, pack.packageName + ".Theme");
        pm.addActivityIfNotPresent(theme);
        pm.addIntentFilterForActivity(theme, new IntentFilter("org.adw.launcher.THEMES"));
        MainActivity main = openSection(R.string.section_notifications);
        // The test expects the installed pack at index 1 of the entries.
        assertEquals("Icons", ((ListPreference) find(main, "pref_notification_icon_pack")).getEntries()[1].toString());
    }

    // The user's part on the settings screens, also used by the other settings tests.

    /** Starts the app's launcher and opens the drawer section with this title. */
    public static MainActivity openSection(int title) {
        // setup runs create, start and resume, and visible attaches the window, so views can be
        // found and clicked.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ListView drawer = (ListView) main.findViewById(R.id.navigation_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            // Drawer items are compared as Strings to the title's text; every matching row is
            // clicked, and with no match the activity stays on whatever it showed first.
            if (main.getString(title).equals(drawer.getItemAtPosition(i))) drawer.performItemClick(null, i, i);
        }
        // Draining the main looper lets the section switch posted by the click take place before
        // the caller looks for preferences.
        ShadowLooper.idleMainLooper();
        return main;
    }

    public static Preference find(Activity activity, String key) {
        // Preference screens put their rows in the standard android.R.id.list; the result is the
        // list's item at the matched position, or null when no row has the key.
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int i = indexOf(list, key);
        return i < 0 ? null : (Preference) list.getItemAtPosition(i);
    }

    /** Taps the row of the preference with this key. */
    public static void click(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        int i = indexOf(list, key);
        list.performItemClick(null, i, i);
        // Idling lets the dialog or screen the tap opens appear before the caller reaches for it.
        ShadowLooper.idleMainLooper();
    }

    private static int indexOf(ListView list, String key) {
        // Linear scan that returns the first row whose item is a Preference with this key;
        // non-Preference items are passed over, and -1 means no match.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return i;
        }
        return -1;
    }

    public static AlertDialog dialog() {
        // The latest dialog Robolectric recorded, which is the open one as long as each step opens
        // at most one dialog before reading it.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks entry i in the open list dialog. */
    public static void choose(int i) {
        dialog().getListView().performItemClick(null, i, i);
        ShadowLooper.idleMainLooper();
    }

    /** Types text into the open dialog's text field and presses OK. */
    public static void type(String text) {
        // Takes the first EditText reached in a depth-first walk of the dialog's window, so in a
        // dialog with several fields the text goes into that first one.
        find(dialog().getWindow().getDecorView(), EditText.class).setText(text);
        ok();
    }

    /** Presses OK in the open dialog. */
    public static void ok() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first pre-order search: the root itself counts, children are tried in index order and
     * the first hit wins; null when the tree has no view of that type.
     */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
