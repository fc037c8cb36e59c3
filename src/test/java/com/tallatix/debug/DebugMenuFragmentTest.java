/*
 * Opens the debug screen the way the app does, through AppActions.openDebugActivity on a bare host
 * activity, then clicks its preference rows by key. An entry for a screen is checked by the
 * activity it starts. That activity is then built, given three seconds of looper time, drawn into
 * a PNG under target/debug and torn down. The other entries are checked by their effects: two
 * dialogs in sequence, a posted notification, a toast and the lock-screen overlay. The fixed
 * screen qualifiers and native graphics give the drawn windows real pixels and size, and
 * DeviceWallpaper supplies a wallpaper drawable.
 */
package com.tallatix.debug;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.lockscreen.DeviceWallpaper;
import com.tallatix.preference.AppActions;
import com.tallatix.tutorial.WelcomeActivity;
import com.tallatix.wallpaper.WallpaperPickActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceWallpaper.class)
public class DebugMenuFragmentTest {

    private Activity debug;

    @Before
    public void open() {
        // The bare host only captures the intent that AppActions starts; that same intent then
        // builds DebugActivity, so anything it carries reaches the screen.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AppActions.openDebugActivity(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        debug = Robolectric.buildActivity(DebugActivity.class, intent).setup().visible().get();
    }

    /**
     * Clicks every row whose Preference key matches. If none matches it does nothing, and the
     * assertions that follow fail.
     */
    private void click(String key) {
        ListView list = (ListView) debug.findViewById(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            if (key.equals(((Preference) list.getItemAtPosition(i)).getKey())) list.performItemClick(null, i, i);
        }
    }

    /** Clicks the entry, starts the screen it asks for and draws that into target/debug/KEY.png. */
    private Activity opens(String key, Class<? extends Activity> type) throws IOException {
        click(key);
        Intent intent = shadowOf(debug).getNextStartedActivity();
        // The started intent must name the expected class before it is reused to build that class.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The lock screen view never lets the looper rest: there, frames run only as the test moves the clock on.
        ShadowChoreographer.setPaused(type == LockscreenViewDebugActivity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
        // The three seconds of looper time let delayed posts and animations run before drawing.
        // While the choreographer is paused, frames come only from this clock advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity screen = controller.get();
        View root = screen.getWindow().getDecorView();
        // At xhdpi scale, 360 by 640 dp is 720 by 1280 pixels, so the decor view has a nonzero
        // size to draw into.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The directory is relative to the working directory, and mkdirs creates any missing
        // parent.
        new File("target/debug").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/debug/" + key + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Destroying each screen before the next call keeps lifecycles from overlapping; unpausing
        // afterwards leaves normal frames for later calls.
        controller.pause().stop().destroy();
        ShadowChoreographer.setPaused(false);
        return screen;
    }

    @Test
    public void everyScreenEntryOpensItsScreen() throws IOException {
        // The plain banner entry starts its screen with no page extra. Each of the other five
        // passes the part of its key after pref_debug_, for example pref_debug_ticker gives
        // "ticker".
        assertEquals(null, opens("pref_debug_bannerrecyclerview", BannerRecyclerViewDebugActivity.class).getIntent().getStringExtra("page"));
        for (String page : new String[]{"musiccontrol", "shortcutpanel", "statusbar", "ticker", "popup"}) {
            assertEquals(page, opens("pref_debug_" + page, BannerRecyclerViewDebugActivity.class).getIntent().getStringExtra("page"));
        }
        opens("pref_debug_overlaybannerlist", OverlayBannerListDebugActivity.class);
        opens("pref_debug_swipeablebannerlist", SwipeAbleBannerListDebugActivity.class);
        opens("pref_debug_lockscreenview", LockscreenViewDebugActivity.class);
        opens("pref_debug_servicetutorial", WelcomeActivity.class);
        opens("pref_debug_pin", PINViewDebugActivity.class);
        opens("pref_debug_pattern", LockPatternDebugActivity.class);
        opens("pref_debug_wallpaper", WallpaperPickActivity.class);
    }

    @Test
    public void upgradeShowsTheConfirmationsOneAfterTheOther() {
        click("pref_debug_upgrade");
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(debug.getString(R.string.message_pro_feature), shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmation is expected to come after a delay, so one second of looper time passes
        // before the latest dialog is read again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        // The question must be closed and the confirmation open, which shows they appear one after
        // the other and never stacked.
        assertFalse(ask.isShowing());
        assertTrue(done.isShowing());
        assertEquals(debug.getString(R.string.dialog_upgraded_title), shadowOf(done).getTitle().toString());
    }

    @Test
    public void theOtherEntriesAct() {
        click("pref_debug_notifs");
        NotificationManager manager = (NotificationManager) debug.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is looked up under id 0, and its title under the android.title extra
        // key.
        assertEquals("Content title", shadowOf(manager).getNotification(0).extras.getString("android.title"));

        click("pref_debug_consume");
        assertEquals("Consuming purchase", ShadowToast.getTextOfLatestToast());

        click("pref_debug_overlaylockscreenview");
        // LockscreenController.isShowing is static, so this reads the overlay state directly,
        // without any view lookup.
        assertTrue(LockscreenController.isShowing());
    }
}
