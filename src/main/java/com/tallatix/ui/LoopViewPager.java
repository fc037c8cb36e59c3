/*
 * A ViewPager that wraps the caller's adapter in a LoopPagerAdapter. It translates between the
 * positions callers use and the pager's raw positions, which are one higher. An internal
 * LoopPageListener is installed on the superclass at construction. A listener passed to
 * setOnPageChangeListener is only stored in pageChangeListener and is not installed on the pager.
 */
package com.tallatix.ui;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class LoopViewPager extends ViewPager {
	LoopPagerAdapter loopAdapter;
	ViewPager.OnPageChangeListener pageChangeListener;
	private ViewPager.OnPageChangeListener internalPageListener;
	private boolean infinite;

	// Lets the internal page listener read the raw position of the pager
	static int getRawCurrentItem(LoopViewPager pager) {
		return pager.superGetCurrentItem();
	}

	public LoopViewPager(Context context) {
		super(context);
		infinite = false;
		internalPageListener = new LoopPageListener(this);
		addInternalListener();
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		infinite = false;
		internalPageListener = new LoopPageListener(this);
		addInternalListener();
	}

	@Override
	public final void setAdapter(PagerAdapter adapter) {
		loopAdapter = new LoopPagerAdapter(adapter);
        loopAdapter.setInfinite(infinite);
		super.setAdapter(loopAdapter);
		// Caller position 0 becomes raw item 1 through setCurrentItem below.
		setCurrentItem(0, false);
	}

	@Override
	public final PagerAdapter getAdapter() {
		// Returns the caller's adapter rather than the wrapper, or null before setAdapter is
		// called.
		return loopAdapter != null ? loopAdapter.getRealAdapter() : loopAdapter;
	}

	@Override
	public final int getCurrentItem() {
		return loopAdapter != null ? loopAdapter.toRealPosition(super
				.getCurrentItem()) : 0;
	}

	@Override
	public final void setCurrentItem(int item, boolean smoothScroll) {
		// Caller item n becomes raw item n + 1, so item 2 goes to raw 3. getCurrentItem maps back
		// through toRealPosition.
		super.setCurrentItem(item + 1, smoothScroll);
	}

	@Override
	public final void setCurrentItem(int item) {
		// Does nothing when the pager is already on item; otherwise it scrolls smoothly.
		if (getCurrentItem() != item) {
			setCurrentItem(item, true);
		}
	}

	@Override
	public final void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}

	private void addInternalListener() {
		// Goes through super because this class's setOnPageChangeListener only records the
		// listener.
		super.setOnPageChangeListener(internalPageListener);
	}

	private int superGetCurrentItem() {
		return super.getCurrentItem();
	}

}
