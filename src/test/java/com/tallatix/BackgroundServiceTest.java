/*
 * Robolectric tests that start BackgroundService through Capture.boot() and drive it with the
 * broadcasts the settings screens send. They then check the results: the HomeBlockerActivity
 * component state, the banner texts, lock screen visibility, media playback and the vibrator
 * pattern. Each test writes its preferences before booting, and the @After step switches the
 * service preference off again.
 */
package com.tallatix;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Vibrator;

import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.lockscreen.DeviceWallpaper;
import com.tallatix.lockscreen.HomeBlockerActivity;
import com.tallatix.network.NetworkStateReceiver;
import com.tallatix.preference.PreferenceHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceWallpaper.class)
public class BackgroundServiceTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void hideLockScreen() {
        // Turns the service off and refreshes the controller, so a lock screen shown in one test
        // is not still showing in the next.
        PreferenceHelper.putBoolean(context, "pref_service_enabled", false);
        LockscreenController.refresh(context);
    }

    /** The settings screens send plain broadcasts; the app holds the receiver's permission itself. */
    private void send(Intent intent) {
        // The permission argument limits delivery to receivers whose app holds the package's
        // BACKGROUND_RECEIVER permission. Capture.frames() runs after every broadcast and before
        // the test's assertions.
        context.sendBroadcast(intent, context.getPackageName() + ".BACKGROUND_RECEIVER");
        Capture.frames();
    }

    @Test
    public void bootStartsTheServiceAndEnablesTheHomeHelperAndTestNotificationShowsAsBanner() {
        PreferenceHelper.putBoolean(context, "pref_lockscreen_home_helper", true);
        BackgroundService service = Capture.boot();
        // boot() returns the started service, which must be the instance
        // BackgroundService.getInstance() reports.
        assertEquals(service, BackgroundService.getInstance());
        // The home helper preference is checked through the package manager: HomeBlockerActivity
        // must be ENABLED after boot.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, context.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(context, HomeBlockerActivity.class)));
        // No banner text is shown before the test broadcast, so the later assertion proves the
        // broadcast produced one.
        assertTrue(Capture.shownTexts().isEmpty());

        send(new Intent("action_handle_test_notification").putExtra("packageName", "com.example.chat"));

        assertFalse(Capture.shownTexts().isEmpty());
    }

    @Test
    public void serviceStartsOnADeviceWithoutWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removes the Wi-Fi network info, so the service boots on a device with no Wi-Fi network
        // present.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);

        assertEquals(Capture.boot(), BackgroundService.getInstance());
        // NetworkStateReceiver's static wifiConnected must read false on such a device.
        assertFalse(NetworkStateReceiver.wifiConnected);
    }

    @Test
    public void lockscreenTestShowsTheLockScreenAndServiceSwitchesHideAndStartIt() {
        Capture.boot();

        send(new Intent("action_test_lockscreen"));
        assertTrue(LockscreenController.isShowing());
        // Each switch writes pref_service_enabled before sending its broadcast, so the assertion
        // sees the lock screen state after both changes.
        PreferenceHelper.putBoolean(context, "pref_service_enabled", false);
        send(new Intent("action_service_disable"));
        assertFalse(LockscreenController.isShowing());
        PreferenceHelper.putBoolean(context, "pref_service_enabled", true);
        send(new Intent("action_service_enable"));
        assertTrue(LockscreenController.isShowing());
    }

    @Test
    public void soundTestPlaysTheSoundAndVibration() {
        PreferenceHelper.putBoolean(context, "pref_sound_notification", true);
        PreferenceHelper.putBoolean(context, "pref_sound_vibrate_notification", true);
        Capture.boot();

        send(new Intent("action_test_sound_vibration"));

        assertTrue(Capture.players.get(0).isReallyPlaying());
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern alternates off and on times: no delay, 200 ms on, 100 ms off, 200 ms on.
        assertArrayEquals(new long[]{0, 200, 100, 200}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void reminderTestVibratesTheCustomPatternWhenTheReminderUsesTheDefault() {
        PreferenceHelper.putBoolean(context, "pref_reminder_vibrate", true);
        // The reminder pattern "default" falls back to the notification pattern, here "custom"
        // with the string "0,50", so the expected vibration is no delay followed by 50 ms on.
        PreferenceHelper.putString(context, "pref_reminder_vibrate_pattern", "default");
        PreferenceHelper.putString(context, "pref_sound_vibrate_patern", "custom");
        PreferenceHelper.putString(context, "pref_sound_vibrate_patern_custom", "0,50");
        Capture.boot();

        send(new Intent("action_test_reminder_sound_vibration"));

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{0, 50}, shadowOf(vibrator).getPattern());
    }
}
