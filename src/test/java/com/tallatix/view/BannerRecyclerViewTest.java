/*
 * Drives BannerRecyclerView directly with NotificationItems and records every
 * NotificationDataListener callback as a string in events, so the order of adds, dismissals and
 * empty reports can be checked in one comparison. Entries are found by a key of package, id and a
 * third part, which is null here, as in "com.example.chat:1:null"; adding an item whose key
 * already exists replaces that entry. The list keeps at most fifty entries, and a theme change
 * leaves a single divider. The last test attaches the list to a window, then checks that while
 * detached it ignores removals from the listener service and track changes from
 * MusicPlaybackManager, and follows both again once reattached.
 */
package com.tallatix.view;

import android.app.Activity;
import android.content.Context;
import android.media.session.PlaybackState;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.widget.FrameLayout;

import com.tallatix.Capture;
import com.tallatix.NotificationItem;
import com.tallatix.R;
import com.tallatix.media.MusicPlaybackManager;
import com.tallatix.service.NotificationListenerKitKat;
import com.tallatix.service.NotificationListenerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BannerRecyclerViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Collects the callbacks of a whole test and is cleared when only later events matter.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * The title is the package, and the message is what both the callbacks and texts() report.
     */
    private static NotificationItem item(String pkg, int id, String text) {
        NotificationItem item = new NotificationItem(pkg, null);
        item.id = id;
        item.titleText = pkg;
        item.messageText = text;
        return item;
    }

    private BannerRecyclerView list() {
        BannerRecyclerView list = new BannerRecyclerView(context);
        list.addListener(new BannerRecyclerView.NotificationDataListener() {
            public void onNotificationAdded(NotificationItem item) { events.add("added " + item.messageText); }
            public void onFirstNotificationAdded() { events.add("first"); }
            public void onNotificationDismissed(NotificationItem item) { events.add("dismissed " + item.messageText); }
            public void onListEmpty() { events.add("empty"); }
        });
        return list;
    }

    @Test
    public void listAddsReplacesByKeyAndDismisses() {
        BannerRecyclerView list = list();
        list.addNotification(item("com.example.chat", 1, "one"));
        list.addNotification(item("com.example.mail", 1, "bill"));
        // Same package and id as "one", so the entry is replaced: the count stays 2 and the entry
        // now reads "two", yet "added two" is still reported.
        list.addNotification(item("com.example.chat", 1, "two"));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("two", list.findNotification("com.example.chat:1:null").data.messageText);

        list.dismissNotification(item("com.example.mail", 1, "bill"));
        list.dismissNotification(item("com.example.chat", 1, "two"));
        assertNull(list.findNotification("com.example.mail:1:null"));
        // "first" follows only the first add, and "empty" follows only the last dismissal.
        assertEquals("[added one, first, added bill, added two, dismissed bill, dismissed two, empty]", events.toString());
    }

    @Test
    public void listKeepsTheNewestFiftyAndReportsEmptyAfterClear() {
        BannerRecyclerView list = list();
        // 51 adds with ids 0 to 50; the oldest, id 0, is dropped to keep fifty.
        for (int i = 0; i < 51; i++) list.addNotification(item("com.example.chat", i, "n" + i));
        assertEquals(50, list.getAdapter().getItemCount());
        assertNull(list.findNotification("com.example.chat:0:null"));

        events.clear();
        // Clearing reports just "empty", not one dismissal per entry.
        list.clearNotifications(true);
        assertEquals("[empty]", events.toString());
    }

    @Test
    public void aNewThemeReplacesTheDividerOfTheOldOne() {
        BannerRecyclerView list = list();
        list.setTheme(NotificationTheme.fromResource(context, R.xml.theme_history));
        // Exactly one item decoration remains after the theme is set.
        assertEquals(1, list.getItemDecorationCount());
    }

    /**
     * Joins each entry's message text in list order, for example "[Song, Lunch?]".
     */
    private static String texts(BannerRecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (BannerRecyclerView.NotificationEntry entry : list.getNotificationData()) texts.add(entry.data.messageText.toString());
        return texts.toString();
    }

    @Test
    public void aDetachedLockscreenListIsLetGoByTheServiceAndThePlayerUntilAttachedAgain() {
        // AsyncTasks run on the calling thread, so each load has finished when its call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        NotificationListenerService service = Robolectric.setupService(NotificationListenerKitKat.class);
        // Marks the listener service as enabled for this package in secure settings.
        Settings.Secure.putString(context.getContentResolver(), "enabled_notification_listeners",
                context.getPackageName() + "/" + NotificationListenerKitKat.class.getName());
        // A playing track with the title "Song" shows as an entry ahead of the notification.
        MusicPlaybackManager.updateState(PlaybackState.STATE_PLAYING, true, true);
        MusicPlaybackManager.updateMetadata(new MusicPlaybackManager.TrackMetadata("Band", "Song", null));
        FrameLayout parent = new FrameLayout(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(parent);
        BannerRecyclerView list = list();
        parent.addView(list);
        list.loadLockscreen();
        // A second load leaves one entry per item, as the later "[Song, Lunch?]" shows.
        list.loadLockscreen();
        StatusBarNotification sbn = Capture.notification("com.example.chat", 1, "Anna", "Lunch?");
        list.addNotification(item("com.example.chat", 1, "Lunch?"));

        // While detached, neither the removal of sbn nor the change to "Next" reaches the list.
        parent.removeView(list);
        service.onNotificationRemoved(sbn);
        MusicPlaybackManager.updateMetadata(new MusicPlaybackManager.TrackMetadata("Band", "Next", null));
        ShadowLooper.idleMainLooper();
        assertEquals("[Song, Lunch?]", texts(list));

        // Once reattached, the list follows again: the removal drops "Lunch?" and the track entry
        // shows "Last". That entry is still there after the stopped state is reported.
        parent.addView(list);
        list.addNotification(item("com.example.chat", 1, "Lunch?"));
        service.onNotificationRemoved(sbn);
        ShadowLooper.idleMainLooper();
        MusicPlaybackManager.updateMetadata(new MusicPlaybackManager.TrackMetadata("Band", "Last", null));
        MusicPlaybackManager.updateState(PlaybackState.STATE_STOPPED, true, true);
        assertEquals("[Last]", texts(list));
    }
}
