/*
 * Checks that InfoBarUtils.showInfoBar adds an InfoBarView to the given parent. Closing a bar that
 * has an id hides it, and a later call with the same id returns null. A bar shown with no id and a
 * position argument keeps its first button visible, and closing another bar removes only that bar
 * from the parent.
 */
package com.tallatix.util;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tallatix.R;
import com.tallatix.view.InfoBarView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class InfoBarUtilsTest {

    @Test
    public void closedInfoBarLeavesAndStaysAway() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        // The bar becomes the parent's first child and carries the message in its summary text.
        InfoBarView bar = InfoBarUtils.showInfoBar(activity, "infobar_test", parent, "Tap a banner to open it");
        assertEquals(bar, parent.getChildAt(0));
        assertEquals("Tap a banner to open it",
                ((TextView) bar.findViewById(R.id.message_banner_summary)).getText().toString());

        bar.getButton1().performClick();
        // One second of looper time lets the delayed close finish before the visibility is read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, bar.getVisibility());
        // With the same id, nothing is shown again and null is returned.
        assertNull(InfoBarUtils.showInfoBar(activity, "infobar_test", parent, "Tap a banner to open it"));
    }

    @Test
    public void barsWithAPositionOrNoIdKeepTheirButtonAndAClosedOneLeavesItsParent() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().visible().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);

        // A bar with a null id and position 1, shown before the named hint.
        InfoBarView unnamed = InfoBarUtils.showInfoBar(activity, null, parent, "Saved", 1);
        InfoBarView hint = InfoBarUtils.showInfoBar(activity, "infobar_hint", parent, "Swipe to clear");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, unnamed.getButton1().getVisibility());

        // Closing the hint takes it out of the parent and leaves the unnamed bar as the only
        // child.
        hint.getButton1().performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(1, parent.getChildCount());
        assertEquals(unnamed, parent.getChildAt(0));
    }
}
