/*
 * Checks that ticker colour and speed choices are stored where the ticker reads them, and that the
 * ticker queue skips an item with nothing to show. The second test builds a TickerManager through
 * NotificationHandler and queues three items. It then acts as the host: it advances the main
 * looper in 100 ms steps and draws every laid-out TickerView window, recording the text each one
 * shows. It stops when "Ben" appears or after 100 steps.
 */
package com.tallatix.ticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tallatix.MainActivity;
import com.tallatix.NotificationHandler;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static com.tallatix.preference.CustomPreferencesTest.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TickerSettingsFragmentTest {

    @Test
    public void colourAndSpeedAreStoredWhereTheTickerReadsThem() {
        MainActivity main = openSection(R.string.section_ticker);
        // The background colour field is enabled only after the automatic-colour preference is
        // toggled.
        assertFalse(find(main, "pref_ticker_background").isEnabled());
        click(main, "pref_ticker_background_color_auto");
        assertTrue(find(main, "pref_ticker_background").isEnabled());
        click(main, "pref_ticker_background");
        type("#FF00AA00");
        // The typed string comes back as the ARGB int 0xFF00AA00 for an item built with a package
        // and a null second argument.
        assertEquals(0xFF00AA00, PreferenceHelper.getTickerBackgroundColor(main, new NotificationItem("com.example.app", null)));
        click(main, "pref_ticker_speed");
        choose(2);
        // Choice 2 is stored as the string "5000", not as a number.
        assertEquals("5000", PreferenceHelper.getPreferenceString(main, "pref_ticker_speed"));
    }

    /**
     * Only the package, title and message are set; every other field keeps its constructor value.
     */
    private static NotificationItem tickerItem(String title, String text) {
        NotificationItem item = new NotificationItem("com.example.chat", null);
        item.titleText = title;
        item.messageText = text;
        return item;
    }

    @Test
    public void aQueuedItemWithNothingToShowIsSkippedAndTheNextOneTicks() {
        Context context = RuntimeEnvironment.getApplication();
        TickerManager ticker = new NotificationHandler().getFloatingNotifier(context);
        ticker.showNotification(tickerItem("Anna", "Lunch at noon?"));
        // This item's title is empty. The ticker must skip it and go on to "Ben" rather than stall
        // on it.
        ticker.showNotification(tickerItem("", "no title"));
        ticker.showNotification(tickerItem("Ben", "Call me"));

        // The host's frames: time passes and the ticker window is drawn, so its slide-out ends.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        List<String> shown = new ArrayList<>();
        // At most 100 steps of 100 ms each, ten seconds of looper time in all.
        for (int i = 0; i < 100 && !shown.contains("Ben"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
                // A zero-width view is not laid out yet, and Bitmap.createBitmap rejects a zero
                // size, so such views are left for a later step.
                if (v instanceof TickerView && v.getWidth() > 0) {
                    v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
                    shown.add(((TextView) v.findViewById(R.id.ticker_text)).getText().toString());
                }
            }
        }
        // The list of texts seen is the failure message, so a failure shows where the queue
        // stopped.
        assertTrue(shown.toString(), shown.contains("Ben"));
    }
}
