/*
 * Tests the app's broadcast API. A NOTIFICATION broadcast with a title shows as a banner in the
 * overlay, while one with an empty title shows nothing. The DISABLE_SERVICE and ENABLE_SERVICE
 * actions write the stored service switch.
 */
package com.tallatix.api;

import android.content.Context;
import android.content.Intent;

import com.tallatix.Capture;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiReceiverTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Every test notification carries the same subtitle and package; only the title varies.
     */
    private Intent notification(String title) {
        return new Intent("com.tallatix.NOTIFICATION").putExtra("title", title)
                .putExtra("subtitle", "Build finished").putExtra("package", "com.example.ci");
    }

    @Test
    public void apiNotificationShowsAsBanner() {
        Capture.boot();

        context.sendBroadcast(notification("CI"));
        Capture.idle();

        assertTrue(Capture.shownTexts().contains("CI"));
    }

    @Test
    public void apiNotificationWithEmptyTitleIsIgnored() {
        Capture.boot();

        context.sendBroadcast(notification(""));
        Capture.idle();

        // The subtitle is the text checked here: it must not appear anywhere in the overlay.
        assertFalse(Capture.shownTexts().contains("Build finished"));
    }

    @Test
    public void disableAndEnableSwitchTheService() {
        context.sendBroadcast(new Intent("com.tallatix.DISABLE_SERVICE"));
        Capture.idle();
        // Each read uses the opposite default, so the check fails if the key was never written.
        assertFalse(PreferenceHelper.getRawBoolean(context, "pref_service_enabled", true));

        context.sendBroadcast(new Intent("com.tallatix.ENABLE_SERVICE"));
        Capture.idle();
        assertTrue(PreferenceHelper.getRawBoolean(context, "pref_service_enabled", false));
    }
}
