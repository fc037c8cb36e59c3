/*
 * Walks the notification settings section of the main activity and checks that each choice is
 * stored where PreferenceHelper reads it back for the banner. The openSection, click, find,
 * choose, type, dialog and ok helpers come statically from CustomPreferencesTest; they act on
 * preferences by key and on the latest dialog. Besides storage, the tests check preferences that
 * appear, vanish or become disabled depending on others, and the warning shown when grouping is
 * turned on. They also cover the link into the banner appearance screen in lockscreen mode and the
 * floating button that shows a test banner window.
 */
package com.tallatix.notification;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;

import com.tallatix.BackgroundService;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.preference.BannerPreferenceActivity;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationPreferencesFragmentTest {

    @Test
    public void choicesAreStoredWhereTheBannerReadsThem() {
        MainActivity main = openSection(R.string.section_notifications);
        click(main, "pref_banner_timeout3");
        // The third choice is read back as a timeout of 10 for a sample package.
        choose(2);
        assertEquals(10, PreferenceHelper.getBannerTimeout(main, "com.example.app"));
        // Turning banners off removes the timeout preference from the screen, and the second click
        // turns banners back on.
        click(main, "pref_banner_enable");
        assertNull(find(main, "pref_banner_timeout3"));
        click(main, "pref_banner_enable");
        click(main, "pref_banner_timeout3");
        // The fifth choice is read back as 0.
        choose(4);
        assertEquals(0, PreferenceHelper.getBannerTimeout(main, "com.example.app"));
        click(main, "pref_theme2");
        choose(1);
        assertEquals("dark", PreferenceHelper.getPreferenceString(main, "pref_lockscreen_theme"));
        click(main, "pref_banner_background_color");
        // The typed hex string is stored as the ARGB int 0xFF112233.
        type("#FF112233");
        assertEquals(0xFF112233, PreferenceHelper.getInt(main, "pref_banner_background_color"));
        click(main, "pref_banner_color_auto");
        // Automatic colour disables the manual colour preference.
        assertFalse(find(main, "pref_banner_background_color").isEnabled());
        click(main, "pref_banner_maxheight");
        // The progress set on the dialog's SeekBar is stored as the max height once OK is pressed.
        find(dialog().getWindow().getDecorView(), SeekBar.class).setProgress(80);
        ok();
        assertEquals(80, PreferenceHelper.getInt(main, "pref_banner_maxheight"));
    }

    @Test
    public void groupingHidesClearOnUnlockAndWarnsOnce() {
        MainActivity main = openSection(R.string.section_notifications);
        click(main, "pref_group");
        assertTrue(PreferenceHelper.getBoolean(main, "pref_group"));
        assertTrue(dialog().isShowing());
        // While grouping is on, clear on unlock is removed from the screen.
        assertNull(find(main, "pref_lockscreen_clearonunlock"));
        dialog().dismiss();
        // Turning grouping off brings clear on unlock back. No new warning shows, because the
        // dismissed dialog is still the latest one.
        click(main, "pref_group");
        assertNotNull(find(main, "pref_lockscreen_clearonunlock"));
        assertFalse(dialog().isShowing());
    }

    @Test
    public void appearanceLinkOpensTheLockscreenMode() {
        MainActivity main = openSection(R.string.section_notifications);
        click(main, "pref_notification_appearance_lockscreen");
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Mode 1 is the lockscreen variant of the banner appearance screen.
        assertEquals(1, intent.getIntExtra("mode", 0));
        BannerPreferenceActivity banner = Robolectric.buildActivity(BannerPreferenceActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        click(banner, "pref_display_actions");
        // These preferences are kept per type, so toggling display actions for type 1 leaves type
        // 0 at true.
        assertFalse(PreferenceHelper.getBooleanForType(banner, 1, "pref_display_actions"));
        assertTrue(PreferenceHelper.getBooleanForType(banner, 0, "pref_display_actions"));
    }

    @Test
    public void testButtonShowsATestBanner() {
        MainActivity main = openSection(R.string.section_notifications);
        // The service the main activity started is created from its recorded intent, so it is
        // running when the button is pressed.
        Robolectric.buildService(BackgroundService.class, shadowOf(main).getNextStartedService()).create();
        main.findViewById(R.id.button_floating_action).performClick();
        ShadowLooper.idleMainLooper();
        View banner = null;
        // The banner is the added window that holds headsup_container; if several do, the last one
        // found is kept.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.headsup_container) != null) banner = window;
        }
        assertEquals(View.VISIBLE, banner.getVisibility());
    }
}
