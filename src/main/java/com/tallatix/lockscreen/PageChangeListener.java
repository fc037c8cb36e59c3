/*
 * Container pager listener that treats selecting either side page as an unlock.
 */
package com.tallatix.lockscreen;

import android.support.v4.view.ViewPager;

/**
 * Sliding the container pager from the lock page to either side unlocks: the banners are reset
 * as the settings say and the lock screen finishes.
 */
class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final LockscreenActivity activity;

	PageChangeListener(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPageSelected(int position) {
		// Page 1 is the lock page. Landing on page 0 or page 2 resets the notifications and then
		// finishes the activity.
		if (position != 1) {
			LockscreenActivity.resetNotifications(activity);
			activity.finish();
		}
	}
}
