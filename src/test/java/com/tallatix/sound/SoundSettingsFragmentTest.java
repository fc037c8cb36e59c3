/*
 * Drives the sound section of MainActivity through the shared preference helpers and checks that
 * each choice reaches PreferenceHelper or VibrationHelper, and then the floating test button. Both
 * tests create BackgroundService from the start intent the activity issued before they press the
 * button. The second test registers a fake notification sound so its player can be watched from
 * start to release.
 */
package com.tallatix.sound;

import android.content.Context;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.Settings;

import com.tallatix.BackgroundService;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SoundSettingsFragmentTest {

    @Test
    public void soundAndVibrationChoicesDriveTheTestButton() {
        MainActivity main = openSection(R.string.section_sound);
        Robolectric.buildService(BackgroundService.class, shadowOf(main).getNextStartedService()).create();
        click(main, "pref_sound_notification");
        assertTrue(PreferenceHelper.shouldPlaySound(main, "com.example.app"));
        // Turning sound on opens a dialog whose message must be exactly the disclaimer string.
        assertEquals(main.getString(R.string.pref_sound_notification_disclaimer), shadowOf(dialog()).getMessage());
        click(main, "pref_sound_vibrate_notification");
        assertTrue(PreferenceHelper.shouldVibrate(main, "com.example.app"));
        click(main, "pref_sound_vibrate_patern");
        // Choice 3 of the pattern list leads to a text prompt. The typed "0,300" becomes the
        // default pattern: a 0 ms delay, then 300 ms of vibration.
        choose(3);
        type("0,300");
        assertArrayEquals(new long[]{0, 300}, VibrationHelper.parsePattern(main, "default"));
        main.findViewById(R.id.button_floating_action).performClick();
        // Draining the main looper runs whatever the press queued before the vibrator's last
        // pattern is read.
        ShadowLooper.idleMainLooper();
        assertArrayEquals(new long[]{0, 300}, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
    }

    @Test
    public void theTestSoundStopsAfterTenSecondsAndFreesItsPlayer() {
        MainActivity main = openSection(R.string.section_sound);
        Uri sound = Uri.parse("content://media/internal/audio/media/1");
        Settings.System.putString(main.getContentResolver(), Settings.System.NOTIFICATION_SOUND, sound.toString());
        // The shadow player needs info for every source it opens. Registering this URI as 20000 ms
        // long keeps it playing past the ten-second mark.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, sound), new ShadowMediaPlayer.MediaInfo(20000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every player created from here on is captured, so players.get(0) is the one the test
        // press makes.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Robolectric.buildService(BackgroundService.class, shadowOf(main).getNextStartedService()).create();
        click(main, "pref_sound_notification");
        main.findViewById(R.id.button_floating_action).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        // After ten seconds of looper time the player must be released, not merely stopped; END is
        // the state after release().
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }
}
