/*
 * Builds LockscreenActivity under native graphics at a fixed screen size and checks it by what it
 * shows: the visible texts gathered by texts, the clock and unlock views, and a drawn PNG. Other
 * tests drag the notification list with synthetic touches, and route the home key through
 * HomeBlockerActivity with and without a stored launcher. They also read weather from a local
 * WeatherServer over loopback, and show notifications from both the listener service and the app's
 * NOTIFICATION broadcast across two activity instances. Tests destroy their activities at the end.
 */
package com.tallatix.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.service.notification.StatusBarNotification;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tallatix.Capture;
import com.tallatix.LockscreenPrefs;
import com.tallatix.NotificationListener;
import com.tallatix.R;
import com.tallatix.lockscreen.ui.ContainerVerticalViewPager;
import com.tallatix.lockscreen.ui.LockerProClockView;
import com.tallatix.lockscreen.ui.LockerProUnlockView;
import com.tallatix.preference.HomeBlockerPreferenceActivity;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.system.ScreenStateReceiver;
import com.tallatix.utils.ClockFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import weatherserver.WeatherServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LockscreenActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Walks the tree depth-first, adding the text of every visible TextView in child order; Button
     * labels count too. A view that is not VISIBLE skips its whole subtree. It returns out so a
     * caller can pass a new list and use the result in place.
     */
    static List<String> texts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        }
        return out;
    }

    @Test
    public void showsBannerClockAndUnlockStripHoldsBackAndUnlocksBySliding() throws Exception {
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class).setup().visible();
        // One second of clock lets the delayed posts and animations from start-up run before
        // anything is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        LockscreenActivity activity = controller.get();
        View root = activity.getWindow().getDecorView();

        List<String> shown = texts(root, new ArrayList<String>());
        // With no notifications present, the first-run banner title is expected on screen.
        assertTrue(shown.contains(context.getString(R.string.first_lockscreen_title_style_one)));
        assertTrue(activity.clockView instanceof LockerProClockView);
        // Either the current minute or the one before is accepted, because the clock may have been
        // formatted just before the minute rolled over. For example, it may be formatted at
        // 10:59:59.9 and read at 11:00:00.1.
        assertTrue(shown.contains(ClockFormatter.formatMinute(System.currentTimeMillis()))
                || shown.contains(ClockFormatter.formatMinute(System.currentTimeMillis() - 60000)));
        assertTrue(activity.unlockView instanceof LockerProUnlockView && activity.unlockView.isShown());
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target/lockscreen-activity.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // A full back press must not close the lock screen, and volume-up must be reported as
        // handled.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertFalse(activity.isFinishing());

        ((ContainerVerticalViewPager) activity.findViewById(R.id.container_pager)).setCurrentItem(2);
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // After destroy, the static instance must be cleared so later code cannot reach a dead
        // activity.
        assertEquals(null, LockscreenActivity.getInstance());
    }

    /**
     * Sends ten moves of dy/10, 10 ms apart, then the end event at t+200 with the full offset. For
     * example, dy 150 moves 15 pixels per step; end is ACTION_UP or ACTION_CANCEL.
     */
    private static void drag(View view, float dy, int end) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + i * dy / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, end, x, y + dy, 0));
    }

    @Test
    public void theNotificationListScrollsAgainAfterAPullAtItsTopWasTakenOver() {
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class).setup().visible();
        // Twelve broadcasts make the list taller than its scroll container, so there is room to
        // scroll.
        for (int i = 0; i < 12; i++) {
            context.sendBroadcast(new Intent("com.tallatix.NOTIFICATION").putExtra("title", "Note " + i).putExtra("subtitle", "Text"));
        }
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ScrollView list = controller.get().findViewById(R.id.notification_scroll_container);

        // A downward pull at the top ends in CANCEL, as when another view takes the gesture over;
        // the upward drag that follows must still scroll the list past 0.
        drag(list, 150, MotionEvent.ACTION_CANCEL);
        drag(list, -300, MotionEvent.ACTION_UP);

        assertTrue(list.getScrollY() > 0);
        controller.pause().stop().destroy();
    }

    @Test
    public void homeGoesToTheStoredLauncherOrElseToTheLauncherChooser() {
        // The unlock broadcast goes through the screen-state receiver before HomeBlockerActivity
        // is built.
        new ScreenStateReceiver().onReceive(context, new Intent(Intent.ACTION_USER_PRESENT));
        ComponentName launcher = new ComponentName("com.example.launcher", "com.example.launcher.Home");
        IntentFilter home = new IntentFilter(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a launcher activity with MAIN, HOME and DEFAULT in its filter, so it resolves
        // as a home screen.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(launcher);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(launcher, home);

        HomeBlockerActivity blocker = Robolectric.buildActivity(HomeBlockerActivity.class).create().get();
        // With no stored launcher, the blocker must send the user to HomeBlockerPreferenceActivity
        // to choose one.
        assertEquals(HomeBlockerPreferenceActivity.class.getName(),
                shadowOf(blocker).getNextStartedActivity().getComponent().getClassName());

        LockscreenPrefs.putString(context, "homehelper_launcher", "com.example.launcher");
        blocker = Robolectric.buildActivity(HomeBlockerActivity.class).create().get();
        // With a stored package, the blocker starts a home intent limited to that package and
        // finishes itself.
        Intent started = shadowOf(blocker).getNextStartedActivity();
        assertEquals("com.example.launcher", started.getPackage());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
        assertTrue(blocker.isFinishing());
    }

    @Test
    public void oldClockShowsTheWeatherOfTheLocalServer() throws Exception {
        WeatherServer server = new WeatherServer(new File("stubs/weatherserver/weather.txt"));
        // start(0) takes any free port and returns it, and the port goes into the weather URL on
        // loopback.
        PreferenceHelper.putString(context, "pref_weather_server", "http://127.0.0.1:" + server.start(0) + "/weather");
        PreferenceHelper.putBoolean(context, "pref_lockscreen_weather", true);
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class).setup();
        ShadowLooper.idleMainLooper();
        TextView weather = controller.get().findViewById(R.id.weather_text);

        // The broadcast starts a fetch that runs off the main thread, so the result arrives later.
        context.sendBroadcast(new Intent("com.tallatix.UPDATE_WEATHER"));
        // Polls up to 100 times at 50 ms, about five seconds in all. Each sleep lets the fetch
        // progress, and each idle delivers whatever it posted back.
        for (int i = 0; i < 100 && weather.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        // The stub's temperature is shown in degrees Celsius with a degree sign.
        assertEquals("18\u00B0C", weather.getText().toString());
        server.stop();
        // The server is stopped before the activity is destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void listsTheNotificationsOfTheOlderSources() {
        Capture.boot();
        ActivityController<LockscreenActivity> controller = Robolectric.buildActivity(LockscreenActivity.class).setup().visible();
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);
        StatusBarNotification sbn = Capture.notification("com.example.chat", 3, "Priya Nair", "See you at eight");

        // One notification comes through the listener service and one through the app's
        // NOTIFICATION broadcast, so both sources are covered.
        listener.onNotificationPosted(sbn);
        context.sendBroadcast(new Intent("com.tallatix.NOTIFICATION").putExtra("title", "Dad").putExtra("subtitle", "Call me"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        List<String> shown = texts(controller.get().getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.contains("Priya Nair") && shown.contains("Dad"));
        controller.pause().stop().destroy();
        // A new activity built after the first is destroyed must show both entries again, so the
        // list outlives the activity that showed it.
        LockscreenActivity later = Robolectric.buildActivity(LockscreenActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shown = texts(later.getWindow().getDecorView(), new ArrayList<String>());
        assertTrue(shown.contains("Priya Nair") && shown.contains("Dad"));

        // Removing the posting through the listener must take it off the live screen within a
        // second of clock.
        listener.onNotificationRemoved(sbn);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(texts(later.getWindow().getDecorView(), new ArrayList<String>()).contains("Priya Nair"));
    }
}
