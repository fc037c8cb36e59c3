/*
 * Robolectric test that RecommendedAppsActivity, with no ads available, finishes itself after
 * start-up and shows its error message as a toast.
 */
package com.tallatix.ads;

import com.tallatix.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsActivityTest {

    @Test
    public void withNoAdsTheScreenClosesWithItsMessage() {
        RecommendedAppsActivity activity = Robolectric.buildActivity(RecommendedAppsActivity.class).setup().get();
        // Lets the work posted during start-up run before the finishing state and the toast are
        // checked.
        ShadowLooper.idleMainLooper();

        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.recommended_apps_error), ShadowToast.getTextOfLatestToast());
    }
}
