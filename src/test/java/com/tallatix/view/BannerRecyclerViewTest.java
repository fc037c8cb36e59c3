package com.tallatix.view;

import android.content.Context;

import com.tallatix.NotificationItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BannerRecyclerViewTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<>();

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
        list.addNotification(item("com.example.chat", 1, "two"));

        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("two", list.findNotification("com.example.chat:1:null").data.messageText);

        list.dismissNotification(item("com.example.mail", 1, "bill"));
        list.dismissNotification(item("com.example.chat", 1, "two"));
        assertNull(list.findNotification("com.example.mail:1:null"));
        assertEquals("[added one, first, added bill, added two, dismissed bill, dismissed two, empty]", events.toString());
    }

    @Test
    public void listKeepsTheNewestFiftyAndReportsEmptyAfterClear() {
        BannerRecyclerView list = list();
        for (int i = 0; i < 51; i++) list.addNotification(item("com.example.chat", i, "n" + i));
        assertEquals(50, list.getAdapter().getItemCount());
        assertNull(list.findNotification("com.example.chat:0:null"));

        events.clear();
        list.clearNotifications(true);
        assertEquals("[empty]", events.toString());
    }
}
