package com.tallatix.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tallatix.NotificationItem;

/**
 * A notification sent by another app through the public API (ApiReceiver).
 */
public class ApiNotification {
	private String title;
	private String subtitle;
	private long time;
	private int icon;
	private String packageName;
	private String action;
	private boolean test;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public void setPackage(String packageName) {
		this.packageName = packageName;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public void setTest(boolean test) {
		this.test = test;
	}

	/**
	 * The item the app's handler shows: it comes from this app when no package is given, its text
	 * is already loaded, and opening it starts the given action.
	 */
	public NotificationItem toNotificationItem(Context context) {
		NotificationItem item = new NotificationItem(TextUtils.isEmpty(packageName) ? context.getPackageName() : packageName, null);
		item.titleText = title;
		item.messageText = subtitle;
		item.when = time;
		item.icon = icon;
		item.test = test;
		item.loaded = true;
		if (!TextUtils.isEmpty(action)) {
			item.contentIntent = PendingIntent.getActivity(context, 0, new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return item;
	}
}
