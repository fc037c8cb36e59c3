/*
 * Robolectric tests of NotificationItem and NotificationUtils.shouldSuppress. They cover an item
 * built from a posted StatusBarNotification, its serialize and deserialize round trip, and its
 * opening of the content intent. They also cover which notifications are suppressed and finding an
 * updated notification in a set. post() wraps a builder the way posting would: it adds the small
 * icon, then sets the tag "tag", the test's uid and user, and a post time of 1000.
 */
package com.tallatix;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.text.Html;

import com.tallatix.notification.NotificationUtils;
import com.tallatix.preference.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationItemTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private StatusBarNotification post(String pkg, int id, Notification.Builder builder) {
        // The builder is passed in unbuilt so that every test gets the same small icon added here.
        Notification n = builder.setSmallIcon(R.drawable.ic_actionbar).build();
        return new StatusBarNotification(pkg, pkg, id, "tag", Process.myUid(), 0, n, Process.myUserHandle(), null, 1000L);
    }

    @Test
    public void postedNotificationLoadsSerializesAndOpens() {
        // The content intent opens MainActivity; item.open() below must fire it.
        PendingIntent open = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_IMMUTABLE);
        StatusBarNotification sbn = post("com.example.chat", 7, new Notification.Builder(context)
                .setContentTitle("Anna").setContentText(Html.fromHtml("Lunch at <b>noon</b>?"))
                .setNumber(2).setContentIntent(open));

        NotificationItem item = NotificationItem.fromStatusBarNotification(sbn);
        assertFalse(NotificationUtils.shouldSuppress(context, item));
        assertEquals("Anna", item.titleText.toString());
        assertTrue(item.messageText.toString().contains("<b>noon</b>"));

        // The copy keeps the key package:id:tag, the message text and the number 2.
        NotificationItem copy = NotificationItem.deserialize(item.serialize());
        assertEquals("com.example.chat:7:tag", copy.getKey());
        assertEquals(item.messageText.toString(), copy.messageText.toString());
        assertEquals(2, copy.number);

        // open() fires the content intent, which the host records as an activity start on the
        // application.
        item.open(context);
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ongoingDisabledAndEmptyNotificationsAreSuppressed() {
        // This notification has both a title and text, so only the ongoing flag causes the
        // suppression below.
        Notification.Builder chat = new Notification.Builder(context).setContentTitle("Anna").setContentText("Hi");
        assertTrue(NotificationUtils.shouldSuppress(context,
                NotificationItem.fromStatusBarNotification(post("com.example.chat", 1, chat.setOngoing(true)))));
        // A notification with no title is suppressed even though it has text.
        assertTrue(NotificationUtils.shouldSuppress(context, NotificationItem.fromStatusBarNotification(
                post("com.example.chat", 2, new Notification.Builder(context).setContentText("no title")))));
        // Turning off Mail's scoped enabled setting suppresses its notifications even when they
        // have a title.
        PreferenceHelper.putScopedBoolean(context, "com.example.mail", "pref_spec_enabled", false);
        assertTrue(NotificationUtils.shouldSuppress(context, NotificationItem.fromStatusBarNotification(
                post("com.example.mail", 3, new Notification.Builder(context).setContentTitle("Bill")))));
    }

    @Test
    public void anUpdatedNotificationIsFoundInASetOfItems() {
        // The same builder is built twice with different texts, giving two notifications with the
        // same package, id and tag.
        Notification.Builder chat = new Notification.Builder(context).setContentTitle("Anna");
        Set<NotificationItem> items = new HashSet<>();
        items.add(NotificationItem.fromStatusBarNotification(post("com.example.chat", 1, chat.setContentText("Hi"))));

        // contains() finds the older item, so NotificationItem's equality and hash follow the key,
        // not the message text.
        assertTrue(items.contains(NotificationItem.fromStatusBarNotification(post("com.example.chat", 1, chat.setContentText("Still there?")))));
    }
}
