/*
 * Feeds two notification items through the banner notifier of a running BackgroundService and
 * checks the heads-up overlay window. Only the first item shows while the second waits. A sideways
 * swipe brings up the second, and a long press opens per-app settings and hides the overlay. The
 * overlay is found among the windows held by the shadow window manager. It is drawn twice into a
 * PNG so the slide-in animation starts and then finishes. Native graphics and the fixed screen
 * qualifiers give the views real sizes for drawing and touch coordinates.
 */
package com.tallatix.headsup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallatix.BackgroundService;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.notification.TestNotificationFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BannerNotifierTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** The heads-up overlay window the app added. */
    private View overlay() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Scans every window the app added and returns the first one that contains the heads-up
        // container.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) if (v.findViewById(R.id.headsup_container) != null) return v;
        throw new AssertionError("no heads-up window");
    }

    private String shownTitle() {
        View overlay = overlay();
        // A hidden overlay reads as null instead of the last title it held, which is how the final
        // assertion sees the banner gone.
        return overlay.getVisibility() == View.VISIBLE
                ? ((TextView) overlay.findViewById(R.id.banner_title)).getText().toString() : null;
    }

    /** The user's finger drags the banner sideways. */
    private void swipe(View pager) {
        // Events start at the current uptime and step 10 ms apart. x moves from 90% of the width
        // leftwards by x/9 per move. For example, with width 600, x starts at 540, moves 60 per
        // step and ends at 60 on ACTION_UP.
        long t = SystemClock.uptimeMillis();
        float x = pager.getWidth() * 0.9f, y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 8; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * x / 9, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 90, MotionEvent.ACTION_UP, x / 9, y, 0));
        // The host's animation frames: the pager's scroll runs to its end and settles.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Each computeScroll steps the pager's scroller after the clock advance, and the final
        // idle runs whatever the settled page queued.
        pager.computeScroll();
        pager.computeScroll();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void testItemsShowOneAtATimeAndQueue() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        // The notifier is taken from the service's handler, so the test drives the same one the
        // service would use.
        BannerNotifier notifier = service.notificationHandler.getBanner(context);
        NotificationItem first = TestNotificationFactory.createSampleNotification(context);
        NotificationItem second = TestNotificationFactory.createTestNotification(context);

        notifier.showNotification(first);
        // Shown back to back: the first item must stay up and the second must wait in the queue.
        notifier.showNotification(second);
        ShadowLooper.idleMainLooper();
        assertEquals("Welcome", shownTitle());
        View overlay = overlay();
        assertEquals("Your notifications now show up as banners.",
                ((TextView) overlay.findViewById(R.id.banner_text_1)).getText().toString());
        Bitmap bitmap = Bitmap.createBitmap(overlay.getWidth(), overlay.getHeight(), Bitmap.Config.ARGB_8888);
        overlay.draw(new Canvas(bitmap)); // the slide-in animation starts on this first frame
        // One second of clock lets the slide-in finish, so the second draw captures the banner in
        // place.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        overlay.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/banner-notifier.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        swipe(overlay.findViewById(R.id.banner_pager));
        // Swiping the first banner away leaves the queued second one on display.
        assertEquals(second.titleText.toString(), shownTitle());

        // The test items belong to the app's own package, so the long press opens settings for
        // that package and dismisses the overlay.
        overlay.findViewById(R.id.banner_content).performLongClick();
        Intent settings = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tallatix.specific.SpecificPreferenceActivity", settings.getComponent().getClassName());
        assertEquals(context.getPackageName(), settings.getStringExtra("packageName"));
        assertEquals(null, shownTitle());
    }
}
