/*
 * Starts each older-generation activity in turn through OldScreens and keeps a picture of each
 * one, failing with the class name if a screen finishes during start-up. Native graphics give the
 * pictures real pixels. The 360x640 dp screen at xhdpi, density 2, gives each picture a fixed size
 * of 720x1280 pixels.
 */
package com.tallatix;

import android.app.Activity;
import android.content.Intent;

import com.tallatix.info.*;
import com.tallatix.preference.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertFalse;

/** Every screen of the older generation starts; target/old-screens/ gets a picture of each. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class OldScreensStartTest {

    @Test
    public void everyOlderScreenStarts() throws Exception {
        // Two installed apps give the screens that list apps some entries.
        OldScreens.install("com.example.mail", "Mail");
        OldScreens.install("com.example.maps", "Maps");
        Class<?>[] screens = { MonitoringListActivity.class, SettingsPreferenceActivity.class, AdvancedPreferenceActivity.class,
                SoundPreferenceActivity.class, ReminderPreferenceActivity.class, StatusbarPreferenceActivity.class,
                QuietTimePreferenceActivity.class, TalkbackFixPreferenceActivity.class, WidgetPreferenceActivity.class,
                LockscreenPreferenceActivity.class, NotificationPreferenceActivity.class, BlackListActivity.class,
                ShortcutListActivity.class, ThemeSelectorActivity.class, WidgetClockSelectorActivity.class,
                TutorialActivity.class, LockerProTutorialActivity.class, SexyTutorialActivity.class, UpgradeActivity.class,
                Upgrade2Activity.class, SexyUpgradeActivity.class, SexyUpgrade2Activity.class };
        for (Class<?> type : screens) {
            @SuppressWarnings("unchecked")
            Activity activity = OldScreens.start((Class<Activity>) type);
            // The class name is the failure message, so a failure names the screen that closed
            // itself.
            assertFalse(type.getSimpleName(), activity.isFinishing());
            OldScreens.picture(activity, type.getSimpleName());
        }
        // SpecificPreferenceActivity needs a package name extra, so it is started on its own, with
        // the Mail package installed above.
        Intent specific = new Intent(RuntimeEnvironment.getApplication(), SpecificPreferenceActivity.class)
                .putExtra("packageName", "com.example.mail");
        OldScreens.picture(OldScreens.start(SpecificPreferenceActivity.class, specific), "SpecificPreferenceActivity");
    }
}
