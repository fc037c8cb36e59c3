/*
 * Receives notifications that the system posts and removes. When the edition allows it, each one
 * is handed to a background add or remove task. instance gives code outside the service access to
 * the running listener. The base class cannot handle media keys.
 */
package com.tallatix;

import android.content.Context;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.tallatix.system.ActivityHelper;

/**
 * Notification-listener source. Posts and removals pass the same version gate as the accessibility
 * service. instance is null until onCreate runs and again after onDestroy.
 */
public class NotificationListener extends NotificationListenerService {

	Context context;
	
	/**
	 * Static, so there is at most one reachable listener, namely the one created most recently.
	 */
	protected static NotificationListener instance = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		context = getApplicationContext();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
	}

	@Override
	public void onNotificationPosted(StatusBarNotification notification) {
		if (ActivityHelper.isFullVersion(context)
				|| ActivityHelper.isBillingVersion(context)
				|| (ActivityHelper.isUnlockableVersion(context) && ActivityHelper.isUnlocked(context))) {
			// The work runs in a task instead of inside the system callback.
			new NotificationAddTask(this).execute(notification);
		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification notification) {
		if (ActivityHelper.isFullVersion(context)
				|| ActivityHelper.isBillingVersion(context)
				|| (ActivityHelper.isUnlockableVersion(context) && ActivityHelper.isUnlocked(context))) {
			new NotificationRemoveTask(this).execute(notification);
		}
	}
	
	/**
	 * Always returns false here. NotificationListenerKitKat overrides it to send real key events.
	 */
	public boolean handleMediaKeyEvent(int key) {
		return false;
	}
	
	protected final NotificationCache getNotificationCache() {
		// Returns the shared cache for the application context set in onCreate.
		return NotificationCache.getInstance(context);
	}
	
	public static NotificationListener getInstance() {
		return instance;
	}
}
