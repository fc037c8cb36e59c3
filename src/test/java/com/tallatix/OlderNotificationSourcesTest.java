/*
 * Each test feeds one older input path the way the platform would and checks the result. A posted
 * notification or an accessibility event must end up as text in the app's overlay. A playback
 * state must lock or release the hardware keys. Phone-state broadcasts must register one call
 * listener and keep it. The overlay tests call Capture.boot() first, so BackgroundService is
 * running before the input arrives.
 */
package com.tallatix;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.RemoteControlClient;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.tallatix.media.HardwareKeyPolicy;
import com.tallatix.phone.CallState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The root NotificationListener, NotificationListenerKitKat and NotificationAccessibilityService, bound as the system would,
 * and the call-state receiver that the older lock screen reads.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderNotificationSourcesTest {

    @Test
    public void listenerHandsAPostedNotificationOn() {
        Capture.boot();
        // setupService creates the listener service so its callback can be called directly.
        NotificationListener listener = Robolectric.setupService(NotificationListener.class);

        listener.onNotificationPosted(Capture.notification("com.example.chat", 3, "Anna", "Lunch at noon?"));
        // Runs whatever the notification set off before the overlay windows are read.
        Capture.idle();

        assertTrue(Capture.shownTexts().contains("Anna"));
    }

    @Test
    public void kitKatListenerHandsThePlaybackStateOn() {
        NotificationListenerKitKat listener = Robolectric.setupService(NotificationListenerKitKat.class);

        // PLAYING must lock the hardware keys, and PAUSED must release them again.
        listener.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PLAYING);
        assertTrue(HardwareKeyPolicy.isKeyLocked());
        listener.onClientPlaybackStateUpdate(RemoteControlClient.PLAYSTATE_PAUSED);
        assertFalse(HardwareKeyPolicy.isKeyLocked());
    }

    @Test
    public void accessibilityServiceHandsANotificationEventOn() {
        Capture.boot();
        NotificationAccessibilityService service = Robolectric.setupService(NotificationAccessibilityService.class);
        Notification notification = Capture.notification("com.example.mail", 5, "Invoice", "Due Friday").getNotification();
        // The event carries the sender's package and, as parcelable data, the Notification itself.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
        event.setPackageName("com.example.mail");
        event.setParcelableData(notification);

        service.onAccessibilityEvent(event);
        Capture.idle();

        assertTrue(Capture.shownTexts().contains("Invoice"));
    }

    @Test
    public void callStateReceiverListensOnceAndFollowsTheCall() {
        Context context = RuntimeEnvironment.getApplication();
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The first broadcast makes the receiver register a PhoneStateListener with
        // TelephonyManager.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Capture.idle();
        PhoneStateListener listener = shadowOf(telephony).getListener();

        // A second broadcast must leave that same listener in place instead of registering another
        // one.
        context.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        Capture.idle();

        assertSame(listener, shadowOf(telephony).getListener());
        // Once the shadow reports ringing, CallState.isInCall must report a call.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(CallState.isInCall(context));
    }
}
