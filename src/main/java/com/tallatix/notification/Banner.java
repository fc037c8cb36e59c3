/*
 * Wraps a NotificationItem for the widget list. Equality and hashCode use the item's object
 * identity, so two wrappers match only when they hold the very same item.
 */
package com.tallatix.notification;

import com.tallatix.NotificationItem;

/**
 * A notification as the widget lists it.
 */
public class Banner {
	private final NotificationItem notification;

	public Banner(NotificationItem notification) {
		this.notification = notification;
	}

	public NotificationItem getNotification() {
		return notification;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Banner && ((Banner) o).notification == notification;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(notification);
	}
}
