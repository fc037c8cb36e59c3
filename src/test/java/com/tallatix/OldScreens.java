/*
 * Helpers for tests of the older screens. They register fake installed apps, start an activity
 * fully and drain its work, draw its window to a PNG, and find or tap preference rows and dialog
 * entries by key or index. Every helper that can set off posted work ends with idle(), so callers
 * see the screen after the step has settled. The preference helpers expect a list at
 * android.R.id.list whose items are Preference objects.
 */
package com.tallatix;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/** The host's part for the older screens: installed apps, starting a screen, its picture. Not a test. */
public final class OldScreens {

    /** An installed app with a launcher activity "<pkg>.Main". */
    public static void install(String pkg, String label) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // Registers the package, so lookups by package name find it with the given label.
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        // The MAIN/LAUNCHER filter makes the app appear in queries for launcher activities.
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        // AsyncTasks run inline, so any loading done in them has finished when start() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // setup() runs create, start, post-create, resume and post-resume; visible() attaches the
        // window so the views get laid out and sized for picture().
        T activity = Robolectric.buildActivity(type, intent).setup().visible().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Draws the screen into target/old-screens/NAME.png. */
    public static void picture(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's current size in pixels, so the window must already be
        // laid out; a width or height of zero makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and mkdirs() does nothing when the folder
        // already exists.
        new File("target/old-screens").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/old-screens/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static int row(Activity activity, String key) {
        ListView list = (ListView) activity.findViewById(android.R.id.list);
        // Checks the list positions in order and returns the first Preference with this key, or -1
        // when no row has it.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Preference && key.equals(((Preference) item).getKey())) return i;
        }
        return -1;
    }

    public static Preference find(Activity activity, String key) {
        return (Preference) ((ListView) activity.findViewById(android.R.id.list)).getItemAtPosition(row(activity, key));
    }

    /** Taps the settings row with this key. */
    public static void click(Activity activity, String key) {
        // The row's position is passed as both position and id, and performItemClick runs the
        // list's item-click listener as a tap would.
        int i = row(activity, key);
        ((ListView) activity.findViewById(android.R.id.list)).performItemClick(null, i, i);
        idle();
    }

    /** Picks entry i in the open list dialog. */
    public static void choose(int i) {
        // Acts on the alert dialog shown most recently; its list view gets the click at position
        // and id i.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, i, i);
        idle();
    }

    public static <T extends View> T find(View root, Class<T> type) {
        // Searches depth first: the root itself counts, then each child subtree in order, and the
        // first match wins. Null means no view of that type exists.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
