/*
 * Reacts to the banner pager on LockscreenActivity's lock page. The start and end hints show only
 * while a drag or settle is in progress. When a side page becomes selected, the banner is treated
 * as dismissed: the pager is hidden, the clock is shown again and the pager jumps back to its
 * middle page.
 */
package com.tallatix.lockscreen;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Shows the start and end hints while the large content is dragged. Sliding it off to a side
 * puts the clock back in its place.
 */
class BannerPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
	private final LockscreenActivity activity;
	private final View startHint;
	private final View endHint;

	BannerPageChangeListener(LockscreenActivity activity, View startHint, View endHint) {
		this.activity = activity;
		this.startHint = startHint;
		this.endHint = endHint;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Hints stay visible through both the dragging and settling states and disappear only once
		// the pager comes to rest.
		int visibility = state == ViewPager.SCROLL_STATE_IDLE ? View.INVISIBLE : View.VISIBLE;
		startHint.setVisibility(visibility);
		endHint.setVisibility(visibility);
	}

	@Override
	public void onPageSelected(int position) {
		// Page 1 is the banner. The jump back to 1 is not animated, so the hidden pager is already
		// centred the next time it is shown.
		if (position != 1) {
			activity.viewPager.setVisibility(View.INVISIBLE);
			activity.clockView.setVisibility(View.VISIBLE);
			activity.viewPager.setCurrentItem(1, false);
		}
	}
}
