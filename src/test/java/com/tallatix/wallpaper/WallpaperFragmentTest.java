/*
 * Opens WallpaperPickActivity with the DeviceWallpaper shadow in place and checks three ways a
 * lock screen wallpaper choice can go. Picking a grid entry stores its name and enables the
 * wallpaper, and the lock screen overlay then draws that image. The floating button starts a
 * content pick whose result goes to a crop screen writing wallpaper.png; only the crop result
 * stores "custom". A cancelled pick leaves the earlier choice stored. open() runs first for each
 * test: it runs background tasks inline and drains the main looper so the grid is filled.
 */
package com.tallatix.wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.soundcloud.android.crop.CropImageActivity;
import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.lockscreen.DeviceWallpaper;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class WallpaperFragmentTest {

    /**
     * A fresh activity for each test, set by open().
     */
    private WallpaperPickActivity activity;

    @Before
    public void open() {
        // The screen's background tasks run at once on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(WallpaperPickActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void choosingABundledWallpaperGivesItToTheLockScreen() {
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.grid);
        assertEquals(4, grid.getAdapter().getItemCount()); // the home wallpaper and thumb_1..3
        // Position 2 is thumb_2, because position 0 holds the home wallpaper.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        ShadowLooper.idleMainLooper();

        assertEquals("thumb_2", PreferenceHelper.getRawString(activity, "pref_lockscreen_wallpaper2", null));
        // The same choice also sets pref_lockscreen_wallpaper_enable.
        assertTrue(PreferenceHelper.getRawBoolean(activity, "pref_lockscreen_wallpaper_enable", false));
        // The overlay adds its views through the window manager, so the background image is found
        // by searching the shadow's views.
        LockscreenController.launchOverlay(activity);
        ImageView shown = null;
        // If several views hold the background id, the last one found is used.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.lockscreen_background) != null) shown = (ImageView) view.findViewById(R.id.lockscreen_background);
        }
        assertEquals(0xFF43A047, ((BitmapDrawable) shown.getDrawable()).getBitmap().getPixel(10, 10)); // the colour of wall_2
    }

    @Test
    public void aCustomImageIsPickedThenCroppedIntoTheWallpaperFile() {
        activity.findViewById(R.id.button_floating_action).performClick();
        // The button launches a content picker first, not the crop screen.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/images/1")));
        // A successful pick at once starts the crop activity, told to write into the app's files
        // directory.
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), crop.getComponent().getClassName());
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(new File(activity.getFilesDir(), "wallpaper.png").getPath(), output.getPath());
        // Only the crop result stores "custom"; the pick alone does not.
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        assertEquals("custom", PreferenceHelper.getRawString(activity, "pref_lockscreen_wallpaper2", null));
    }

    @Test
    public void cancellingThePickKeepsTheWallpaperChosenBefore() {
        ((RecyclerView) activity.findViewById(R.id.grid)).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Drains the looper so the thumb_2 choice is stored before the pick begins.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.button_floating_action).performClick();
        // A cancelled result with null data must leave the stored value unchanged.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals("thumb_2", PreferenceHelper.getRawString(activity, "pref_lockscreen_wallpaper2", null));
    }
}
