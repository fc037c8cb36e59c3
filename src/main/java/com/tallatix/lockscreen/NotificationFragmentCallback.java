/*
 * Bridges the notification fragment's banner events to LockscreenActivity's static helpers: the
 * first banner shows the animated area and turns on long-press unlock, and the last one hides the
 * area.
 */
package com.tallatix.lockscreen;

/**
 * Shows LockscreenActivity's animated area (and the long-press unlock) while banners are there,
 * and hides the area when the last one goes.
 */
class NotificationFragmentCallback implements LockscreenCallback {
	private final LockscreenActivity activity;

	NotificationFragmentCallback(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onBannersAdded() {
		LockscreenActivity.showAnimatedArea(activity);
		// Long-press unlock is not turned off when the banners go.
		activity.enableLongClickUnlock();
	}

	@Override
	public void onBannersRemoved() {
		LockscreenActivity.hideAnimatedArea(activity);
	}
}
