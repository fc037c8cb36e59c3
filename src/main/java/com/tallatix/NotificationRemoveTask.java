package com.tallatix;

import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;

import com.tallatix.model.NotificationLauncher;

/**
 * Makes the item of a removed notification off the main thread, then has the listener's
 * NotificationCache take it away.
 */
class NotificationRemoveTask extends AsyncTask<StatusBarNotification, Void, NotificationItem> {
	private final NotificationListener listener;

	NotificationRemoveTask(NotificationListener listener) {
		this.listener = listener;
	}

	@Override
	protected NotificationItem doInBackground(StatusBarNotification... notifications) {
		return NotificationLauncher.createRecord(listener.context, null, notifications[0]);
	}

	@Override
	protected void onPostExecute(NotificationItem item) {
		listener.getNotificationCache().remove(item);
	}
}
