/*
 * Walks the older preference activities and checks that each control writes under the key
 * PreferenceHelper reads back. Every test starts a screen with the statically imported start, taps
 * a row by key with click, picks a list entry with choose and asserts through PreferenceHelper. A
 * key renamed on a screen but not in the reading code fails here.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.widget.Switch;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.tallatix.OldScreens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OlderSettingsTest {

    /** Taps the check box and checks that the code reads the new value under its key. */
    private void toggles(Class<? extends Activity> screen, String key) {
        Activity activity = start(screen);
        // The current value is read first so the check holds whatever the default is; the key is
        // passed as the assertion message to name the failing screen.
        boolean before = PreferenceHelper.getBoolean(activity, key);
        // The check box must show the stored value before the tap, and the stored value must flip
        // after it.
        assertEquals(key, before, ((CheckBoxPreference) find(activity, key)).isChecked());
        click(activity, key);
        assertEquals(key, !before, PreferenceHelper.getBoolean(activity, key));
    }

    @Test
    public void eachScreenStoresItsCheckBoxesUnderTheKeyTheCodeReads() {
        toggles(AdvancedPreferenceActivity.class, "pref_icon_hide");
        toggles(SoundPreferenceActivity.class, "pref_sound_notification");
        toggles(StatusbarPreferenceActivity.class, "pref_lockscreen_statusbar_icon_wifi");
        toggles(QuietTimePreferenceActivity.class, "pref_display_quiet_time_enable");
        toggles(WidgetPreferenceActivity.class, "pref_widget_hide_clock");
        toggles(LockscreenPreferenceActivity.class, "pref_lockscreen_weather");
        toggles(NotificationPreferenceActivity.class, "pref_display_wake");
    }

    @Test
    public void listsAreStoredAsTheirValues() {
        NotificationPreferenceActivity notification = start(NotificationPreferenceActivity.class);
        click(notification, "pref_display_privacy");
        // Entry 3 of the privacy list must store "hideboth", read back through the per-app getter
        // for mail, which has no per-app choice in this test.
        choose(3);
        assertEquals("hideboth", PreferenceHelper.getDisplayPrivacy(notification, "com.example.mail"));
    }

    @Test
    public void settingsSwitchTurnsTheServiceOffAndRowsOpenTheirScreens() {
        SettingsPreferenceActivity settings = start(SettingsPreferenceActivity.class);
        Switch service = find(settings.getWindow().getDecorView(), Switch.class);
        assertTrue(service.isChecked());
        service.performClick();
        // Read raw with true as the fallback, so a missing key fails the assertion rather than
        // passing as false.
        assertFalse(PreferenceHelper.getRawBoolean(settings, "pref_service_enabled", true));
        click(settings, "pref_settings_advanced");
        // Rows on this screen open another activity; the next started Intent must name
        // AdvancedPreferenceActivity.
        assertEquals(AdvancedPreferenceActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void perAppScreenKeepsItsChoicesForThatAppOnly() {
        // The packageName extra ties the screen to one app; the Maps assertion below shows other
        // apps keep their own values.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecificPreferenceActivity.class).putExtra("packageName", "com.example.mail");
        SpecificPreferenceActivity specific = start(SpecificPreferenceActivity.class, intent);
        click(specific, "pref_spec_sound_notification");
        choose(1);
        assertTrue(PreferenceHelper.shouldPlaySound(specific, "com.example.mail"));
        assertFalse(PreferenceHelper.shouldPlaySound(specific, "com.example.maps"));
        click(specific, "pref_spec_banner_timeout");
        // Entry 2 of the banner timeout list must come back from getBannerTimeout as 5.
        choose(2);
        assertEquals(5, PreferenceHelper.getBannerTimeout(specific, "com.example.mail"));
        Switch enabled = find(specific.getWindow().getDecorView(), Switch.class);
        // The switch in the window, not a list row, turns the app's scoped pref_spec_enabled off.
        enabled.performClick();
        assertFalse(PreferenceHelper.getScopedBoolean(specific, "com.example.mail", "pref_spec_enabled"));
    }

    @Test
    public void proximityOptionNeedsASensorAndTalkbackFixOpensTheTalkBackApp() {
        AdvancedPreferenceActivity advanced = start(AdvancedPreferenceActivity.class);
        // No proximity sensor is registered in this test, so the tap must leave the stored value
        // false.
        click(advanced, "pref_display_proximity_sensor");
        assertFalse(PreferenceHelper.getRawBoolean(advanced, "pref_display_proximity_sensor", false));
        TalkbackFixPreferenceActivity talkback = start(TalkbackFixPreferenceActivity.class);
        click(talkback, "talkbackfix_google");
        // The row starts an activity whose data is a package: URI naming the app the row targets.
        assertEquals(Uri.parse("package:com.google.android.marvin.talkback"), shadowOf(talkback).getNextStartedActivity().getData());
    }
}
