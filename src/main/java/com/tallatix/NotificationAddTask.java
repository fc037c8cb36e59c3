package com.tallatix;

import android.os.AsyncTask;
import android.service.notification.StatusBarNotification;

import com.tallatix.model.NotificationLauncher;

/**
 * Makes the item of a posted notification off the main thread, then hands it to the listener's
 * NotificationCache.
 */
class NotificationAddTask extends AsyncTask<StatusBarNotification, Void, NotificationItem> {
	private final NotificationListener listener;

	NotificationAddTask(NotificationListener listener) {
		this.listener = listener;
	}

	@Override
	protected NotificationItem doInBackground(StatusBarNotification... notifications) {
		return NotificationLauncher.createRecord(listener.context, null, notifications[0]);
	}

	@Override
	protected void onPostExecute(NotificationItem item) {
		listener.getNotificationCache().add(item);
	}
}
