/*
 * Supplies the three fixed pages of the banner pager. Only the middle page carries content: it is
 * inflated from the lockscreen_banner layout and published to the activity. The outer pages are
 * blank views that exist only so there is somewhere to slide the banner. Each page view is also
 * its own key object.
 */
package com.tallatix.lockscreen;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatix.LayoutIds;

/**
 * The large-content pager of the lock page: the banner (LockscreenActivity.bannerView) in the
 * middle and an empty page on each side.
 */
class BannerPagerAdapter extends PagerAdapter {
	private final LockscreenActivity activity;

	BannerPagerAdapter(LockscreenActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return 3;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		// activity.bannerView is overwritten whenever the pager recreates page 1, so it always
		// points at the live banner view.
		if (position == 1) {
			page = LayoutInflater.from(activity).inflate(LayoutIds.lockscreen_banner, container, false);
			activity.bannerView = page;
		} else {
			page = new View(activity);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page view itself, so identity is the whole match.
		return view == object;
	}
}
