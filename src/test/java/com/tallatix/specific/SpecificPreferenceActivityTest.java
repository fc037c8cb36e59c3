/*
 * Exercises the per-app settings screen for one installed package. It checks that the screen's
 * choices are stored under that package and override the global values, and that the filter words
 * it records hide matching notifications. open() installs a fake package in the shadow package
 * manager, starts the activity with the package name in the "packageName" extra, and drains the
 * main looper. The last test then takes posted notifications from NotificationListenerKitKat
 * through to the history store, to confirm the filter applies end to end.
 */
package com.tallatix.specific;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.support.v7.widget.SwitchCompat;
import android.widget.Button;
import android.widget.EditText;

import com.tallatix.Capture;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.e.HistoryDataSource;
import com.tallatix.lockscreen.DeviceWallpaper;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.NotificationListenerKitKat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpecificPreferenceActivityTest {

    private static final String APP = "com.example.app";

    /**
     * Builds a minimal PackageInfo with only the package name set. The looper is drained so that
     * work posted during setup finishes before any preference is read.
     */
    private SpecificPreferenceActivity open() {
        PackageInfo app = new PackageInfo();
        app.packageName = APP;
        app.applicationInfo = new ApplicationInfo();
        app.applicationInfo.packageName = APP;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SpecificPreferenceActivity.class).putExtra("packageName", APP);
        SpecificPreferenceActivity activity = Robolectric.buildActivity(SpecificPreferenceActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void perAppChoicesOverrideTheGlobalOnes() {
        SpecificPreferenceActivity activity = open();
        // The ringtone preference starts disabled and is enabled only once this app has its own
        // sound choice.
        assertFalse(find(activity, "pref_spec_sound_ringtone_uri").isEnabled());
        click(activity, "pref_spec_sound_notification");
        // Choice 1 turns sound on for this app only. The other package still reads the global
        // value, which is off here.
        choose(1);
        assertTrue(PreferenceHelper.shouldPlaySound(activity, APP));
        assertFalse(PreferenceHelper.shouldPlaySound(activity, "com.example.other"));
        assertTrue(find(activity, "pref_spec_sound_ringtone_uri").isEnabled());
        click(activity, "pref_spec_display_privacy");
        // Choice 3 stores "hidecontent" as this app's privacy mode.
        choose(3);
        assertEquals("hidecontent", PreferenceHelper.getDisplayPrivacy(activity, APP));
        click(activity, "pref_spec_display_wake_screen");
        // Choice 2 makes shouldWakeScreen return false for this app.
        choose(2);
        assertFalse(PreferenceHelper.shouldWakeScreen(activity, APP));
    }

    @Test
    public void filterWordsAndTheEnableSwitchAreKeptForTheApp() {
        SpecificPreferenceActivity activity = open();
        click(activity, "pref_spec_filter");
        ((EditText) dialog().findViewById(R.id.dialog_filter_text)).setText("lottery");
        ((Button) dialog().findViewById(R.id.dialog_filter_button)).performClick();
        // The word is first added with the dialog's own button, and ok() then confirms the dialog.
        // The stored value is the plain word.
        ok();
        assertEquals("lottery", PreferenceHelper.getScopedString(activity, APP, "pref_spec_filter"));
        // The enable switch sits in the toolbar, not in the preference list, so it is found by
        // type inside R.id.toolbar_actionbar.
        SwitchCompat enabled = find(activity.findViewById(R.id.toolbar_actionbar), SwitchCompat.class);
        assertTrue(enabled.isChecked());
        // Turning the app off stores false under pref_spec_enabled and disables the filter
        // preference along with it.
        enabled.performClick();
        assertFalse(PreferenceHelper.getScopedBoolean(activity, APP, "pref_spec_enabled"));
        assertFalse(find(activity, "pref_spec_filter").isEnabled());
    }

    @Test
    @Config(shadows = DeviceWallpaper.class)
    public void filterWordsHideTheAppsNotificationsHoldingThem() {
        SpecificPreferenceActivity activity = open();
        click(activity, "pref_spec_filter");
        // Two words go in through the same dialog before a single confirmation, and "Lottery" is
        // typed with its capital.
        for (String word : new String[]{"giveaway", "Lottery"}) {
            ((EditText) dialog().findViewById(R.id.dialog_filter_text)).setText(word);
            ((Button) dialog().findViewById(R.id.dialog_filter_button)).performClick();
        }
        ok();
        shadowOf(activity.getPackageManager()).removePackage(APP); // it has no resources for the notification's icon
        // The listener is set up only after the filter words are stored. Capture builds the
        // notifications and settles the pipeline between posts.
        Capture.boot();
        NotificationListenerKitKat listener = Robolectric.setupService(NotificationListenerKitKat.class);

        // The message holds "Lottery", one of this app's filter words, so its title is never
        // shown.
        listener.onNotificationPosted(Capture.notification(APP, 1, "Win big today", "Enter our Lottery draw now"));
        Capture.idle();
        assertFalse(Capture.shownTexts().contains("Win big today"));
        // The second post has no filter word, and the third comes from another package. Both pass,
        // because the filter is scoped to APP even though the third contains "Lottery".
        listener.onNotificationPosted(Capture.notification(APP, 2, "Anna", "Lunch at noon?"));
        listener.onNotificationPosted(Capture.notification("com.example.other", 3, "Raffle", "Lottery tonight"));
        Capture.idle();

        // History is read only after the posts have settled, and it is opened and closed around
        // getAll().
        HistoryDataSource history = HistoryDataSource.getInstance(activity);
        history.open();
        List<String> titles = new ArrayList<>();
        for (NotificationItem item : history.getAll()) titles.add(item.titleText.toString());
        history.close();
        // The filtered notification is missing from history too, not only from what was shown.
        assertFalse(titles.contains("Win big today"));
        assertTrue(titles.contains("Anna"));
        assertTrue(titles.contains("Raffle"));
    }
}
