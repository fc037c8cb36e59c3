/*
 * Presents LockscreenNotifications' list as a List<Banner> view. The wrapper copies nothing: each
 * get wraps the notification at that index in a new Banner, size follows the underlying list, and
 * remove deletes from both that list and LockscreenNotifications.
 */
package com.tallatix.widget;

import com.tallatix.NotificationItem;
import com.tallatix.lockscreen.LockscreenNotifications;
import com.tallatix.notification.Banner;

import java.util.AbstractList;
import java.util.List;

/**
 * The notifications the widget shows: the app's pending lock screen notifications
 * (LockscreenNotifications), as banners. Removing a banner removes its notification there.
 */
public class NotificationStore {

	public static List<Banner> getBanners() {
		final List<NotificationItem> notifications = LockscreenNotifications.getNotifications();
		return new AbstractList<Banner>() {
			@Override
			public Banner get(int index) {
				// A new Banner is built on each call, so two gets of the same index return
				// different objects.
				return new Banner(notifications.get(index));
			}

			@Override
			public int size() {
				return notifications.size();
			}

			@Override
			public Banner remove(int index) {
				// Removes from the held list first, then tells LockscreenNotifications to remove
				// the same item, and returns a Banner wrapping it.
				NotificationItem notification = notifications.remove(index);
				// The lock screen list needs no context to remove an item.
				LockscreenNotifications.remove(null, notification);
				return new Banner(notification);
			}
		};
	}
}
