/*
 * Robolectric tests of MainActivity's start-up: the drawer of sections and switching between them,
 * the welcome screen on a first start, and the rating prompt on the tenth start. Each test begins
 * with empty preferences, so the tutorial flag decides whether WelcomeActivity is opened.
 */
package com.tallatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.tallatix.apps.AppsPagerFragment;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.sound.SoundSettingsFragment;
import com.tallatix.tutorial.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensWithTheDrawerOfSectionsAndShowsTheFirst() {
        // Marks the tutorial as seen, so the activity stays on its own sections instead of opening
        // WelcomeActivity.
        PreferenceHelper.putBoolean(org.robolectric.RuntimeEnvironment.getApplication(), "flag_tutorial", true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) activity.findViewById(R.id.navigation_drawer);
        // There are five sections, and the history section is the last one, at position 4.
        assertEquals(5, drawer.getAdapter().getCount());
        assertEquals(activity.getString(R.string.section_history), drawer.getAdapter().getItem(4));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof AppsPagerFragment);
        // Starting the activity also starts BackgroundService.
        assertEquals(BackgroundService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Position and id 2 select the sound section, which the assertions below check.
        drawer.performItemClick(null, 2, 2);
        // The fragment swap is posted, so the main looper must run before the container is read.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof SoundSettingsFragment);
        assertEquals(activity.getString(R.string.section_sound), activity.getSupportActionBar().getTitle());
    }

    @Test
    public void firstStartOpensTheWelcomeScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theTenthStartAsksForARating() {
        // Each setup() counts as one start. Across all ten starts only one dialog is shown, so
        // starts one to nine show none.
        for (int i = 0; i < 10; i++) Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.about_rate_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }
}
