/*
 * Extends ViewPager for the lockscreen so that horizontal drags reach nested banner pagers and the
 * pattern view. IllegalArgumentException thrown during the base class's touch interception is
 * logged, and the event is treated as not intercepted. Touch handling runs only while touchEnabled
 * is true and ignores the same exception.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallatix.banner.BannerViewPager;

public class LockscreenHorizontalViewPager extends ViewPager {
	private boolean touchEnabled;
	private MultiTouchScrollListener multiTouchScrollListener;

	public LockscreenHorizontalViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchEnabled = true;
	}

	/**
	 * Returning true for a banner pager or pattern view makes the pager treat the child as
	 * scrollable, so it leaves the horizontal drag to that child instead of changing page.
	 */
	@Override
	protected boolean canScroll (View v, boolean checkV, int dx, int x, int y){
         // Allow child pager or pattern view to be scrolled horizontally
         return v != this && (v instanceof BannerViewPager || v instanceof LockPatternScreenView) || super.
         canScroll(v,checkV,dx,x,y);

	}

	public MultiTouchScrollListener getOnMultiTouchScrollListener() {
		return multiTouchScrollListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(event);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// When touch is disabled, or the base class throws, the event is reported as not handled.
		boolean result = false;
		if (touchEnabled) {
    		try {
    			result = super.onTouchEvent(event);
    		} catch (IllegalArgumentException e) {
    			// ignored
    		}
		}
		return result;
	}

	public void setOnMultiTouchScrollListener(MultiTouchScrollListener listener) {
		multiTouchScrollListener = listener;
	}

	public static interface MultiTouchScrollListener {
	}
}
