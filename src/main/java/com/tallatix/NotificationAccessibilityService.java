/*
 * Receives accessibility events and, when the edition allows it, turns each event into a
 * notification record that it adds to NotificationCache. Events pass when the edition is full, a
 * billing build, or an unlockable build that has been unlocked. Below API 14 the service sets its
 * own event filter when it connects. On every connection it shows a short toast.
 */
package com.tallatix;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.accessibility.AccessibilityEvent;

import com.tallatix.model.NotificationLauncher;
import com.tallatix.system.ActivityHelper;
import com.tallatix.ui.NotificationToaster;

public class NotificationAccessibilityService extends AccessibilityService {

    protected Context context;

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        // Each event sets context to the service itself, replacing the application context stored
        // in onCreate.
        context = this;

        if (ActivityHelper.isFullVersion(context)
                || ActivityHelper.isBillingVersion(context)
                || (ActivityHelper.isUnlockableVersion(context) && ActivityHelper.isUnlocked(context))) {

            // The record is built from the event and then added to the shared cache.
            NotificationItem record = NotificationLauncher.createRecord(context, event, null);
            NotificationCache.getInstance(context).add(record);
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onServiceConnected() {
        // Only below API 14 is the service info configured here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

            AccessibilityServiceInfo mServiceInfo = new AccessibilityServiceInfo();

            // Set the type of events that this service wants to listen to. Others
            // won't be passed to this service.
            mServiceInfo.eventTypes = AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;

            // Set the type of feedback your service will provide.
            mServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
            mServiceInfo.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

            // Set the minimum amount of time that must pass between feedbacks from
            // this service.
            mServiceInfo.notificationTimeout = 0;

            mServiceInfo.flags = AccessibilityServiceInfo.DEFAULT;
            mServiceInfo.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;

            // Set the AccessibilityServiceInfo for this service.
            setServiceInfo(mServiceInfo);
        }

        // Shown on each connection, including reconnects.
        NotificationToaster.show(context,
                context.getString(StringIds.serviceConnectedTitle),
                context.getString(StringIds.serviceConnectedMessage));
    }
}
