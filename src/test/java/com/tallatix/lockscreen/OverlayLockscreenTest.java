/*
 * End-to-end tests of the overlay lock screen under Robolectric, with native graphics, a 360 by
 * 640 dp xhdpi screen and a shadowed device wallpaper. Each test grants notification access, boots
 * the app, starts the listener service and broadcasts screen off. After that, the lock screen is a
 * SlidingLockscreenView window found through the window manager's shadow. Helpers post
 * notifications, advance and draw frames, drag a finger, or press PIN keys. Assertions then read
 * the shown texts, wake locks, alarms, started activities and whether the window is gone. The
 * @After step unlocks the screen and clears the notifications, both reached through static calls,
 * so neither carries into the next test.
 */
package com.tallatix.lockscreen;

import android.app.AlarmManager;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tallatix.Capture;
import com.tallatix.R;
import com.tallatix.debug.PINViewDebugActivity;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.NotificationListenerKitKat;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.system.UnlockActivity;
import com.tallatix.system.WakeLockClearReceiver;
import com.tallatix.util.TimeUtils;
import com.tallatix.view.InfoBarView;
import com.tallatix.view.PINView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = DeviceWallpaper.class)
public class OverlayLockscreenTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The lock screen window the app added, or null. */
    private SlidingLockscreenView overlay() {
        // Returns the first SlidingLockscreenView among all windows the shadow window manager has
        // recorded, skipping every other added window.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof SlidingLockscreenView) return (SlidingLockscreenView) v;
        }
        return null;
    }

    /** The user has given the app notification access; the app starts, then the screen turns off. */
    private NotificationListenerService bootAndTurnScreenOff() {
        // The secure setting lists this package's listener component in package/class form, which
        // marks the app as having notification access. It is written before boot so the grant is
        // already in place when the app starts.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + NotificationListenerKitKat.class.getName());
        Capture.boot();
        NotificationListenerService listener = Robolectric.setupService(NotificationListenerKitKat.class);
        // The screen-off broadcast triggers the lock screen, and settle then runs the frames it
        // needs to appear.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        return listener;
    }

    private NotificationListenerService lockScreenWithANotification() {
        NotificationListenerService listener = bootAndTurnScreenOff();
        // Posts one chat notification through the listener's public callback, as the system would.
        listener.onNotificationPosted(Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?"));
        settle();
        return listener;
    }

    /**
     * Lets a second pass frame by frame, drawing the lock screen as the display does (pagers settle while drawn).
     * Frames run only as time passes: the unlock hint fades in an endless loop that an idle would never finish.
     */
    private void settle() {
        // With the choreographer paused, frames fire only when the looper clock advances. Each 17
        // ms step therefore yields about one frame, and the 60 steps cover roughly one second.
        ShadowChoreographer.setPaused(true);
        // 720 by 1280 pixels is the configured 360 by 640 dp at xhdpi's factor of two. The overlay
        // is drawn only once layout has given it a width.
        Bitmap screen = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 60; frame++) {
            ShadowLooper.idleMainLooper(17, TimeUnit.MILLISECONDS);
            View overlay = overlay();
            if (overlay != null && overlay.getWidth() > 0) overlay.draw(new Canvas(screen));
        }
    }

    /** The user's finger drags down across the lock screen. */
    private void slideDown() {
        View view = overlay();
        long t = SystemClock.uptimeMillis();
        // The drag starts at 30% of the height, each of ten moves adds a twentieth, and the up
        // lands at 80%. On a 1280 px window that runs from 384 to 1024 in 64 px steps taken 10 ms
        // apart.
        float x = view.getWidth() / 2f, y = view.getHeight() * 0.3f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * view.getHeight() / 20f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + view.getHeight() / 2f, 0));
        // Settling after the up lets the pager finish moving before a test checks whether the
        // window is gone.
        settle();
    }

    /** The PIN pad on the page the lock screen shows. */
    private PINView shownPinView() {
        ViewGroup pager = overlay().findViewById(R.id.lockscreen_pager_vertical);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // In the vertical pager, the page whose top equals the current scroll offset is the
            // one on screen. Only that page's PIN pad is returned.
            if (page.getTop() == pager.getScrollY() && page.findViewById(R.id.pinview) != null) return page.findViewById(R.id.pinview);
        }
        throw new AssertionError("no PIN pad shown");
    }

    private static void type(View pinView, String digits) {
        for (char c : digits.toCharArray()) {
            // Each character is pressed through a view id looked up by name, pin_ plus the
            // character, in the app's package. Only characters that have such an id work.
            pinView.findViewById(pinView.getResources().getIdentifier("pin_" + c, "id", "com.tallatix")).performClick();
        }
    }

    @After
    public void unlockLeftovers() {
        // overlay() is non-null only while the controller is showing, so unlock(false) is reached
        // only in that state.
        if (LockscreenController.isShowing()) overlay().unlock(false);
        LockscreenNotifications.clear();
    }

    @Test
    public void screenOffShowsTheLockScreenWithClockBannerAndUnlockStripAndSlidingUnlocks() throws Exception {
        lockScreenWithANotification();
        // The first button of every InfoBarView child of the overlay is clicked before the texts
        // are read.
        for (int i = 0; i < overlay().getChildCount(); i++) {
            if (overlay().getChildAt(i) instanceof InfoBarView) ((InfoBarView) overlay().getChildAt(i)).getButton1().performClick();
        }
        settle();

        // The collected texts are printed in the failure message, which shows what was on screen
        // instead.
        List<String> texts = Capture.shownTexts();
        assertTrue(texts.toString(), texts.contains("Anna"));
        assertTrue(texts.contains(TimeUtils.getTodayDateString(context)));
        // The notification's sender, today's date and the unlock hint must all be on screen.
        assertTrue(texts.contains(context.getString(R.string.lockscreen_unlock_text_lockerpro)));
        View overlay = overlay();
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap));
        // The drawn overlay is written as a PNG under target; no assertion reads the file.
        try (FileOutputStream out = new FileOutputStream("target/overlay-lockscreen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        slideDown();

        assertFalse(LockscreenController.isShowing());
        assertNull(overlay());
    }

    @Test
    public void aNotificationOnTheLockScreenWakesTheScreenUntilTheClearAlarm() {
        lockScreenWithANotification();
        // Posting a notification to the lock screen leaves the latest wake lock held.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

        AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Instead of letting time pass, each scheduled alarm aimed at WakeLockClearReceiver is
        // fired by broadcasting the intent saved in its PendingIntent. Intents without a component
        // are skipped.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            if (fired.getComponent() != null && fired.getComponent().getClassName().equals(WakeLockClearReceiver.class.getName())) {
                context.sendBroadcast(fired);
            }
        }
        settle();

        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void longPressOnABannerOpensTheAppSettingsAndDismissesTheKeyguard() {
        lockScreenWithANotification();
        KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        // With the keyguard locked and in restricted input mode, the long press starts
        // UnlockActivity first and the settings screen second. The two pops below rely on that
        // order.
        shadowOf(keyguard).setKeyguardLocked(true);
        shadowOf(keyguard).setinRestrictedInputMode(true);

        overlay().findViewById(R.id.banner_content).performLongClick();
        settle();

        Intent unlock = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The settings screen is checked by its class name, and it must carry the notification's
        // package as an extra.
        assertEquals("com.tallatix.specific.SpecificPreferenceActivity", settings.getComponent().getClassName());
        assertEquals("com.example.chat", settings.getStringExtra("packageName"));
        assertNull(overlay());
        assertEquals(UnlockActivity.class.getName(), unlock.getComponent().getClassName());
        // Once restricted input mode is off, UnlockActivity finishes itself as soon as it is set
        // up.
        shadowOf(keyguard).setinRestrictedInputMode(false);
        assertTrue(Robolectric.buildActivity(UnlockActivity.class, unlock).setup().get().isFinishing());
    }

    @Test
    public void aPinSetOnThePinScreenIsAskedForAndAWrongOneRefused() {
        // Entering the same four digits twice on the PIN debug screen stores the PIN and closes
        // that screen.
        PINViewDebugActivity pinScreen = Robolectric.buildActivity(PINViewDebugActivity.class).setup().get();
        type(pinScreen.findViewById(R.id.pinview), "1234");
        type(pinScreen.findViewById(R.id.pinview), "1234");
        assertTrue(pinScreen.isFinishing());
        bootAndTurnScreenOff();

        // With a PIN set, the slide does not unlock; it scrolls to the page that holds the PIN
        // pad.
        slideDown();
        PINView pin = shownPinView();
        assertEquals(View.VISIBLE, pin.getVisibility());
        // A wrong PIN leaves the lock screen showing, and the correct one afterwards removes the
        // window.
        type(pin, "9999");
        settle();
        assertTrue(LockscreenController.isShowing());
        type(pin, "1234");
        settle();

        assertNull(overlay());
    }

    @Test
    public void theWeatherLineShowsWhatTheServerAnswersForThePlaceSet() throws Exception {
        WeatherServer server = new WeatherServer(new File("stubs/weatherserver/weather.txt"));
        // start(0) binds any free port and returns it. The port goes into the loopback URL stored
        // as the weather server preference, and the place is stored next to it.
        PreferenceHelper.putString(context, "pref_weather_server", "http://127.0.0.1:" + server.start(0) + "/weather");
        PreferenceHelper.putString(context, "pref_lockscreen_weather_location", "Oslo");
        try {
            bootAndTurnScreenOff();
            // The answer arrives over a real socket on another thread. The loop therefore sleeps
            // 50 ms and settles, up to 100 times, which is about five seconds of real waiting,
            // until the temperature text appears.
            for (int i = 0; i < 100 && !Capture.shownTexts().contains("-3°"); i++) {
                Thread.sleep(50);
                settle();
            }
        } finally {
            // finally stops the server even when boot or the wait throws.
            server.stop();
        }

        assertTrue(Capture.shownTexts().toString(), Capture.shownTexts().contains("-3°"));
    }

    @Test
    public void withTheBatteryIconShownAnAlarmChangeLeavesTheLockScreenUnlockable() {
        PreferenceHelper.putBoolean(context, "pref_lockscreen_statusbar_icon_battery", true);
        bootAndTurnScreenOff();
        // The alarm-clock change is broadcast while the battery icon is enabled, and the slide
        // afterwards must still remove the window.
        context.sendBroadcast(new Intent(AlarmManager.ACTION_NEXT_ALARM_CLOCK_CHANGED));
        settle();

        slideDown();

        assertNull(overlay());
    }
}
