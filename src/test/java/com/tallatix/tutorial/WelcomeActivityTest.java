/*
 * Checks the first-run flow. A fresh MainActivity starts WelcomeActivity, and the welcome button
 * stores flag_tutorial, opens the notification-access settings and finishes; after that,
 * MainActivity starts nothing. Pressing back instead finishes both activities and leaves the flag
 * unset.
 */
package com.tallatix.tutorial;

import android.content.Intent;
import android.provider.Settings;

import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartOpensWelcomeWhoseButtonAsksForNotificationAccess() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no flag stored, the first activity MainActivity starts is the welcome screen.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), intent.getComponent().getClassName());

        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().visible().get();
        welcome.findViewById(R.id.welcome_button).performClick();

        // The button stores true under flag_tutorial before it leaves.
        assertTrue(PreferenceHelper.getRawBoolean(welcome, "flag_tutorial", false));
        assertEquals(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertTrue(welcome.isFinishing());
        // Once the flag is stored, a later start goes straight to the app.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No started activity at all means the welcome screen is skipped.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void backLeavesTheAppWithoutStoringTheFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Built with no launch intent, yet back still finishes the MainActivity created above.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        welcome.onBackPressed();

        assertTrue(welcome.isFinishing());
        assertTrue(main.isFinishing());
        // The flag keeps its default of false.
        assertFalse(PreferenceHelper.getRawBoolean(welcome, "flag_tutorial", false));
    }
}
