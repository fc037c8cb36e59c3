/*
 * Supplies the three fixed pages of LockscreenActivity's container pager. When page 1 is created,
 * the lock page is inflated, its layouts are published to the activity, it is attached, and then
 * the banner pager, notification fragment and unlock view are set up, in that order. Pages 0 and 2
 * are empty RelativeLayouts, and only page 0 is stored, as leftLayout. setPrimaryItem shows the
 * status bar holder and faded edges only while page 1 is current.
 */
package com.tallatix.lockscreen;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tallatix.LayoutIds;
import com.tallatix.ViewIds;

/**
 * The three pages of LockscreenActivity's container pager: the lock page in the middle (clock,
 * banners, notifications, unlock strip) and an empty page on each side to slide to. The status
 * bar and the faded edges show only while the lock page is the current one.
 */
class ContainerPagerAdapter extends PagerAdapter {
	private final LockscreenActivity activity;
	private final FrameLayout statusbarHolder;
	private final ImageView fadedEdges;

	ContainerPagerAdapter(LockscreenActivity activity, FrameLayout statusbarHolder, ImageView fadedEdges) {
		this.activity = activity;
		this.statusbarHolder = statusbarHolder;
		this.fadedEdges = fadedEdges;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		RelativeLayout page;
		// These fields are reassigned whenever the pager recreates page 1, so the activity always
		// refers to the live lock page.
		if (position == 1) {
			page = (RelativeLayout) LayoutInflater.from(activity).inflate(LayoutIds.lockscreen_page, container, false);
			activity.lockerLayout = page;
			activity.unlockLayout = (RelativeLayout) page.findViewById(ViewIds.unlock_layout);
			// The page is added to the container before the setup calls, so those calls run
			// against a view that is already attached.
			container.addView(page);
			LockscreenActivity.setupBannerPager(activity);
			LockscreenActivity.setupNotificationFragment(activity);
			LockscreenActivity.setupUnlockView(activity);
			// Returns early, so the lock page never reaches the empty-page code below.
			return page;
		}
		page = new RelativeLayout(activity);
		// Page 2 is never stored on the activity.
		if (position == 0) {
			activity.leftLayout = page;
		}
		container.addView(page);
		return page;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		// The pager calls this with its current page, including while it settles, so the status
		// bar and edges disappear as soon as a side page becomes current.
		int visibility = position == 1 ? View.VISIBLE : View.INVISIBLE;
		statusbarHolder.setVisibility(visibility);
		fadedEdges.setVisibility(visibility);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
