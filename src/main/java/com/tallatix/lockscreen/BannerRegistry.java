/*
 * Keeps the banners of the older lock screen in one static list and mirrors every change into a
 * showing LockscreenActivity. add turns a notification into a prepared Banner, after removing any
 * banner with the same unique key. remove and refresh operate only on views the activity already
 * holds. clear empties the list, while reset also drops the static instance.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.tallatix.NotificationItem;
import com.tallatix.api.ApiNotification;
import com.tallatix.model.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * The banners of the older lock screen. NotificationCache.getRegistry creates the
 * instance; a showing LockscreenActivity gets each added banner at once.
 */
public class BannerRegistry {
	public static BannerRegistry instance;
	/**
	 * Static, so the list is shared by every instance and outlives a reset of instance unless it
	 * is cleared as well.
	 */
	private static final List<Banner> banners = new ArrayList<Banner>();
	private final Context context;

	public BannerRegistry(Context context) {
		// The application context is kept, so the registry never holds on to an activity.
		this.context = context.getApplicationContext();
	}

	public static List<Banner> getBanners() {
		return banners;
	}

	/**
	 * A new params object is made on each call, full width and wrapped height, so views never
	 * share one.
	 */
	public static LinearLayout.LayoutParams getLayoutParams() {
		return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void add(ApiNotification notification) {
		add(notification.toNotificationItem(context));
	}

	/**
	 * A notification with the unique key of a listed one takes its place.
	 */
	public void add(NotificationItem notification) {
		// Removing first makes a duplicate unique key replace the old banner instead of stacking a
		// second one.
		remove(notification);
		Banner banner = new Banner(context, notification);
		banner.prepare();
		banners.add(banner);
		// When no lock screen is showing, the banner is only stored; the activity can read it
		// later through getBanners.
		if (LockscreenActivity.getInstance() != null) {
			LockscreenActivity.getInstance().addNotificationView(banner.getView(), getLayoutParams());
		}
	}

	public void remove(NotificationItem notification) {
		// Iterates over a copy so entries can be removed mid-loop; every banner with a matching
		// key goes, not just the first.
		for (Banner banner : new ArrayList<Banner>(banners)) {
			if (banner.getNotification().getUniqueKey().equals(notification.getUniqueKey())) {
				banners.remove(banner);
				if (LockscreenActivity.getInstance() != null) {
					LockscreenActivity.getInstance().removeBanner(banner.getView());
				}
			}
		}
	}

	/**
	 * Lays the banner views out again (after a configuration change).
	 */
	public void refresh() {
		if (LockscreenActivity.getInstance() != null) {
			for (Banner banner : banners) {
				LockscreenActivity.getInstance().layoutNotificationView(banner.getView(), getLayoutParams());
			}
		}
	}

	/**
	 * Unlike reset, this leaves instance in place.
	 */
	public static void clear() {
		banners.clear();
	}

	/**
	 * Drops the banners and the instance, as after an unlock that clears them.
	 */
	public static void reset() {
		banners.clear();
		instance = null;
	}
}
