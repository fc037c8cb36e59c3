/*
 * Pairs one NotificationItem with a BannerView made for it. The view is themed from the lock
 * screen preferences at construction, but the notification is bound only when prepare is called,
 * so call prepare before showing getView().
 */
package com.tallatix.model;

import android.content.Context;
import android.view.View;

import com.tallatix.NotificationItem;
import com.tallatix.view.BannerView;
import com.tallatix.view.NotificationTheme;

/**
 * A notification shown on the older lock screen, in the app's banner view.
 */
public class Banner {
	private final NotificationItem notification;
	private final BannerView view;

	public Banner(Context context, NotificationItem notification) {
		this.notification = notification;
		this.view = new BannerView(context);
		this.view.setTheme(NotificationTheme.fromLockscreenPreferences(context));
	}

	public NotificationItem getNotification() {
		return notification;
	}

	public View getView() {
		return view;
	}

	/**
	 * Fills the view with the notification.
	 */
	public void prepare() {
		view.bindNotification(notification, view, false, false, true);
	}
}
