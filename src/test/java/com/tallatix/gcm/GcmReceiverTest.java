/*
 * Sends a push broadcast to the app and then plays the host's part. It takes the service the
 * receiver started and calls onHandleIntent on it directly, because building the service with
 * create only runs onCreate and never delivers the intent. The first test expects notification id
 * 1, carrying the message's title and text and opening MonitoringListActivity. The second expects
 * nothing to be posted when the text is missing.
 */
package com.tallatix.gcm;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.tallatix.MonitoringListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GcmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent push(String title, String text) {
        // The app's package goes in as the category beside the receive action. A null text still
        // adds the key, with a null value.
        return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("contentTitle", title).putExtra("contentText", text).putExtra("tickerText", "News");
    }

    /** The host's part: the push broadcast, then the started service's worker handling it. */
    private void deliver(Intent push) {
        app.sendBroadcast(push);
        // Idling lets the receiver run and start its service, which the shadow application
        // records.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The same intent the receiver started is passed to onHandleIntent, so it sees exactly the
        // extras of the push.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void pushedMessagePostsANotificationThatOpensTheMonitoringList() {
        deliver(push("Update", "Version 2 is out"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The test expects the app to post under id 1.
        Notification posted = shadowOf(manager).getNotification(1);
        assertEquals("Update", shadowOf(posted).getContentTitle().toString());
        assertEquals("Version 2 is out", shadowOf(posted).getContentText().toString());
        assertEquals(MonitoringListActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void messageWithoutTextPostsNothing() {
        deliver(push("Update", null));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Reads the same id as the first test; null means nothing was posted there.
        assertNull(shadowOf(manager).getNotification(1));
    }
}
