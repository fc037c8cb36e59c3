/*
 * Sets up the Robolectric host for the capture tests and reads back what the app shows. In a test
 * that expects overlays, boot() comes first: it makes AsyncTasks run inline, fakes media playback,
 * records every MediaPlayer the app creates, and returns the started BackgroundService.
 * notification() builds StatusBarNotification inputs for the listeners. idle() and frames() run
 * the main looper. shownTexts() walks the views added through the WindowManager and collects their
 * visible text.
 */
package com.tallatix;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in the capture tests: the boot broadcast that starts the app's service, the device's default
 * sound, posted notifications, and reading what the app's overlay windows show. Not a test itself.
 */
public class Capture {

    /** Sound players the app created and started. */
    public static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Delivers BOOT_COMPLETED; the app's boot receivers start BackgroundService, which the host then creates. */
    public static BackgroundService boot() {
        Application app = RuntimeEnvironment.getApplication();
        // AsyncTasks run on the calling thread, so their work has finished by the time idle()
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every data source prepares at once and reports a 1000 ms duration, so the app's sound
        // can start without a real file.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The list is static and outlives one test, so it is emptied before the new create
        // listener adds to it.
        players.clear();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Gives the device a default notification sound, as a content URI, for the app to read.
        Settings.System.putString(app.getContentResolver(), Settings.System.NOTIFICATION_SOUND, "content://media/internal/audio/media/7");
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Runs the queued broadcast so the boot receivers can ask for the service; without this,
        // getNextStartedService() finds nothing.
        idle();
        Intent started = shadowOf(app).getNextStartedService();
        // The host only records the start request, so the intent is turned into a live service
        // here: create(), then one start command with flags 0 and start id 1.
        return Robolectric.buildService(BackgroundService.class, started).create().startCommand(0, 1).get();
    }

    public static StatusBarNotification notification(String pkg, int id, String title, String text) {
        Context context = RuntimeEnvironment.getApplication();
        Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.ic_actionbar)
                .setContentTitle(title).setContentText(text).build();
        // The tag is null and the post time is fixed at 1000, so two calls with the same package
        // and id differ only in title and text.
        return new StatusBarNotification(pkg, pkg, id, null, Process.myUid(), 0, n, Process.myUserHandle(), null, 1000L);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets half a second pass frame by frame: a shown lock screen animates without end, so idle() would not return,
     * and with paused frames its pending layout would hold back the other messages.
     */
    public static void frames() {
        ShadowChoreographer.setPaused(true);
        // Thirty steps of 17 ms move the clock 510 ms, one step for each frame at about 60 frames
        // a second.
        for (int i = 0; i < 30; i++) ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
    }

    /** The texts shown in the app's overlay windows (visible views only). */
    public static List<String> shownTexts() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<String> texts = new ArrayList<>();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) collect(v, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // An invisible view hides its whole subtree, so none of its children are visited.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
