/*
 * Posts and removes notifications on a set-up NotificationListenerKitKat and checks what the app
 * does with them: banner text, sound, vibration, history, the lock-screen list and the heads-up
 * placeholder. The Capture helpers boot the app's shared state, build notifications, run pending
 * work with idle or frames, and report shown texts and media players. DeviceWallpaper is installed
 * as a Robolectric shadow for every test.
 */
package com.tallatix.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;

import com.tallatix.Capture;
import com.tallatix.NotificationItem;
import com.tallatix.e.HistoryDataSource;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.lockscreen.DeviceWallpaper;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class NotificationListenerServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void postedNotificationShowsAsBannerWithSoundVibrationAndLandsInHistory() {
        // Sound and vibration are both turned on before boot and before the service is set up.
        PreferenceHelper.putBoolean(context, "pref_sound_notification", true);
        PreferenceHelper.putBoolean(context, "pref_sound_vibrate_notification", true);
        Capture.boot();
        NotificationListenerService listener = Robolectric.setupService(NotificationListenerKitKat.class);
        // Setting up the service must register it as the listener ServiceUtils hands out.
        assertEquals(listener, ServiceUtils.getNotificationListener());

        listener.onNotificationPosted(Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?"));
        Capture.idle();

        assertTrue(Capture.shownTexts().contains("Anna"));
        // The first player Capture recorded must be playing, and the vibrator must have been given
        // this pattern.
        assertTrue(Capture.players.get(0).isReallyPlaying());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());
        HistoryDataSource history = HistoryDataSource.getInstance(context);
        history.open();
        List<NotificationItem> items = history.getAll();
        history.close();
        // The newest history entry is read as the last one getAll returns.
        assertEquals("Anna", items.get(items.size() - 1).titleText.toString());
    }

    @Test
    public void silentRepostOfAShownNotificationIsSkipped() {
        PreferenceHelper.putBoolean(context, "pref_sound_notification", true);
        Capture.boot();
        NotificationListenerService listener = Robolectric.setupService(NotificationListenerKitKat.class);
        StatusBarNotification sbn = Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?");
        // The Anna notification is marked active in the listener before it is ever posted; posting
        // Tom's first shows that one post yields one player.
        shadowOf(listener).addActiveNotification(sbn);
        listener.onNotificationPosted(Capture.notification("com.example.chat", 4, "Tom", "Photos"));
        Capture.idle();
        assertEquals(1, Capture.players.size());

        // Reposting the already active notification must add no player, keeping the count at 1.
        listener.onNotificationPosted(sbn);
        Capture.idle();

        assertEquals(1, Capture.players.size());
    }

    @Test
    public void removedNotificationLeavesTheLockScreenList() {
        // The secure setting lists this listener component as enabled, in package/class form.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + NotificationListenerKitKat.class.getName());
        Capture.boot();
        NotificationListenerService listener = Robolectric.setupService(NotificationListenerKitKat.class);
        // The screen is turned off and its frames run before the post, so the notification arrives
        // with the screen off.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Capture.frames();
        StatusBarNotification sbn = Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?");
        listener.onNotificationPosted(sbn);
        Capture.frames();
        assertTrue(Capture.shownTexts().contains("Anna"));

        // Removing the same StatusBarNotification must take Anna out of the shown texts.
        listener.onNotificationRemoved(sbn);
        Capture.frames();

        assertFalse(Capture.shownTexts().contains("Anna"));
        // After the assertions, the service setting is turned off and LockscreenController is
        // refreshed with it.
        PreferenceHelper.putBoolean(context, "pref_service_enabled", false);
        LockscreenController.refresh(context);
    }

    @Test
    public void headsUpPlaceholderCarriesAnImmutableIntentForThisApp() {
        // The display task runs here, so that no task of this test is left to end in the next one.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The heads-up disable value for com.example.chat is set to 1 before the service is set
        // up.
        PreferenceHelper.putScopedInt(context, "com.example.chat", PreferenceHelper.PREF_SPEC_TICKER_HEADSUP_DISABLE, 1);
        NotificationListenerService listener = Robolectric.setupService(NotificationListenerKitKat.class);

        listener.onNotificationPosted(Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?"));

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The placeholder is read back as notification id 1 of the app's NotificationManager; its
        // full-screen PendingIntent must be immutable and aim at a component of this app.
        PendingIntent fullScreen = shadowOf(manager).getNotification(1).fullScreenIntent;
        assertTrue(shadowOf(fullScreen).isImmutable());
        assertEquals(context.getPackageName(), shadowOf(fullScreen).getSavedIntent().getComponent().getPackageName());
    }
}
