/*
 * Checks PreferenceHelper's reading rules against the application's preferences: defaults when
 * nothing is stored, the default again when the stored type is wrong, and per-type keys kept
 * apart.
 */
package com.tallatix.preference;

import android.content.Context;

import com.tallatix.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class PreferenceHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsComeFromTheKeysStringResources() {
        assertEquals(5, PreferenceHelper.getBannerTimeout(context, "com.example.app"));
        assertTrue(PreferenceHelper.getBoolean(context, "pref_banner_enable"));
        assertEquals("showall", PreferenceHelper.getDisplayPrivacy(context, "com.example.app"));
        // The expected int is written out as a literal; the test stores nothing first, so the
        // value must come from the key's default.
        assertEquals(0xFF263238, PreferenceHelper.getInt(context, "pref_banner_background_color"));
    }

    @Test
    public void aValueOfTheWrongTypeGivesWayToTheDefault() {
        PreferenceHelper.putString(context, "pref_banner_timeout3", "10");
        // A String "10" under an int key yields the default 5, and the raw read with fallback 0
        // then also gives 5, so the bad entry has been replaced by the default in storage rather
        // than only bypassed.
        assertEquals(5, PreferenceHelper.getInt(context, "pref_banner_timeout3"));
        assertEquals(5, AppInfo.getPreferences(context).getInt("pref_banner_timeout3", 0));
    }

    @Test
    public void perDisplayValuesAreKeptApart() {
        PreferenceHelper.putIntForType(context, 1, "pref_notification_maxlines", 1);
        assertEquals(1, PreferenceHelper.getIntForType(context, 1, "pref_notification_maxlines"));
        // Setting type 1 to 1 leaves type 0 at its default of 3.
        assertEquals(3, PreferenceHelper.getIntForType(context, 0, "pref_notification_maxlines"));
    }
}
