/*
 * Single factory for the older notification sources: callers pass whichever of the accessibility
 * event or the status bar notification they have, and the event is used when both are given.
 */
package com.tallatix.model;

import android.content.Context;
import android.service.notification.StatusBarNotification;
import android.view.accessibility.AccessibilityEvent;

import com.tallatix.NotificationItem;

/**
 * Makes the app's notification item from what an older source received: an accessibility event,
 * or else a status bar notification.
 */
public class NotificationLauncher {

	public static NotificationItem createRecord(Context context, AccessibilityEvent event, StatusBarNotification notification) {
		if (event != null) {
			return NotificationItem.fromAccessibilityEvent(event);
		}
		return NotificationItem.fromStatusBarNotification(notification);
	}
}
