/*
 * Static actions on a widget notification: open can clear the keyguard first and then asks the
 * item to open itself, and dismiss goes through the running notification listener.
 */
package com.tallatix.notification;

import android.content.Context;

import com.tallatix.NotificationItem;
import com.tallatix.service.NotificationListenerService;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.KeyguardHelper;

/**
 * Opens or dismisses a notification the widget shows.
 */
public class NotificationLauncher {

	/**
	 * With unlock set, the keyguard is put away before the notification opens.
	 */
	public static void open(Context context, NotificationItem notification, boolean unlock) {
		if (unlock) {
			KeyguardHelper.disableKeyguard(context);
		}
		notification.open(context);
	}

	public static void dismiss(Context context, NotificationItem notification) {
		NotificationListenerService listener = ServiceUtils.getNotificationListener();
		// If no listener is connected, the dismiss does nothing and the notification stays.
		if (listener != null) {
			listener.dismissNotification(notification);
		}
	}
}
