/*
 * Starts each older upgrade and tutorial screen through helpers statically imported from
 * OldScreens. On each upgrade screen, the buy button must end in the "Billing is not available"
 * toast while the purchase flag stays false and the screen stays open. Each tutorial is clicked
 * through its pages until it finishes.
 */
package com.tallatix.info;

import android.app.Activity;
import android.widget.Button;

import com.tallatix.R;
import com.tallatix.billing.BillingHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.tallatix.OldScreens.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class OlderInfoScreensTest {

    private void buysNothing(Class<? extends Activity> screen, int button) {
        Activity activity = start(screen);
        activity.findViewById(button).performClick();
        idle();
        // The screen's simple name is the assertion message, so a failure tells which of the four
        // screens broke.
        assertEquals(screen.getSimpleName(), "Billing is not available", ShadowToast.getTextOfLatestToast());
        assertFalse(BillingHelper.isPurchased(activity));
        // The screen must stay open after billing fails.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void upgradeScreensBuyButtonReachesTheStoreAndTheAppStaysUnpaid() {
        buysNothing(UpgradeActivity.class, R.id.upgrade_button);
        buysNothing(Upgrade2Activity.class, R.id.upgrade_button);
        buysNothing(SexyUpgradeActivity.class, R.id.tutorial_button);
        buysNothing(SexyUpgrade2Activity.class, R.id.tutorial_button);
    }

    @Test
    public void tutorialsWalkThroughTheirPagesAndCloseOnTheLast() {
        Class<?>[] tutorials = { TutorialActivity.class, LockerProTutorialActivity.class, SexyTutorialActivity.class };
        for (Class<?> type : tutorials) {
            @SuppressWarnings("unchecked")
            Activity tutorial = start((Class<Activity>) type);
            Button next = (Button) tutorial.findViewById(R.id.tutorial_button);
            // Clicks at most five times and stops as soon as the tutorial finishes; a tutorial
            // needing more clicks fails the assertion that follows.
            for (int i = 0; i < 5 && !tutorial.isFinishing(); i++) {
                next.performClick();
                idle();
            }
            assertTrue(type.getSimpleName(), tutorial.isFinishing());
            // On the last page the same button must read tutorialDone.
            assertEquals(type.getSimpleName(), tutorial.getString(R.string.tutorialDone), next.getText().toString());
        }
    }
}
