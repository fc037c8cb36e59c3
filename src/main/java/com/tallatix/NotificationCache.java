package com.tallatix;

import android.content.Context;

import com.tallatix.api.ApiNotification;
import com.tallatix.lockscreen.BannerRegistry;
import com.tallatix.lockscreen.LockscreenNotifications;

/**
 * The older model's notification store. Notifications added here go into the older lock screen's
 * registry and to the running BackgroundService's NotificationHandler, which shows them as it
 * shows any other.
 */
public class NotificationCache {
	private static NotificationCache instance;
	private Context context;

	private NotificationCache(Context context) {
		this.context = context.getApplicationContext();
	}

	public static NotificationCache getInstance(Context context) {
		if (instance == null) {
			instance = new NotificationCache(context);
		}
		return instance;
	}

	public void addNotification(ApiNotification notification) {
		getRegistry().add(notification);
		if (BackgroundService.getInstance() != null) {
			BackgroundService.getInstance().notificationHandler.handleNotification(context, notification.toNotificationItem(context));
		}
	}

	/**
	 * A notification from the older sources (root NotificationListener, NotificationAccessibilityService).
	 */
	public void add(NotificationItem notification) {
		if (notification != null) {
			getRegistry().add(notification);
			if (BackgroundService.getInstance() != null) {
				BackgroundService.getInstance().notificationHandler.handleNotification(context, notification);
			}
		}
	}

	/**
	 * A notification the older sources saw removed leaves the lock screens' lists.
	 */
	public void remove(NotificationItem notification) {
		LockscreenNotifications.remove(context, notification);
		getRegistry().remove(notification);
	}

	/**
	 * The banners of the older lock screen (LockscreenActivity).
	 */
	public BannerRegistry getRegistry() {
		if (BannerRegistry.instance == null) {
			BannerRegistry.instance = new BannerRegistry(context);
		}
		return BannerRegistry.instance;
	}

	/**
	 * The handler picks the display (banner or lock screen) from the app and its settings.
	 */
	public void addNotification(ApiNotification notification, String display) {
		addNotification(notification);
	}
}
