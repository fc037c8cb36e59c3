/*
 * Horizontal lockscreen pager built on DirectionalViewPager. It leaves drags to BannerViewPager
 * and LockPatternScreenView children, so swipes inside them do not turn the page. onTouchEvent
 * swallows IllegalArgumentException from the base pager and reports the event as unhandled, while
 * interception is passed straight through.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallatix.banner.BannerViewPager;
import com.tallatix.view.DirectionalViewPager;

public class LockscreenViewPager extends DirectionalViewPager {

    private OnMultiTouchScrollListener onMultiTouchScrollListener;

    public interface OnMultiTouchScrollListener {

    }

    /**
     * Starts true and nothing in this class changes it, so onTouchEvent always forwards.
     */
    private boolean touchEnabled = true;

    public LockscreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);


    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        if (v != this) {
            // Returning true tells the base pager that the child can scroll, so the pager does not
            // intercept a drag that starts over one of these views.
            if (v instanceof BannerViewPager || v instanceof LockPatternScreenView) {
                return true;
            }
        }
        return super.canScroll(v, checkV, dx, x, y);
    }

    public OnMultiTouchScrollListener getOnMultiTouchScrollListener() {
        return this.onMultiTouchScrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // A thrown IllegalArgumentException is dropped and the event is reported as unhandled.
        if (touchEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException ex) {
            }
        }

        return false;
    }

    public void setOnMultiTouchScrollListener(OnMultiTouchScrollListener onMultiTouchScrollListener) {
        this.onMultiTouchScrollListener = onMultiTouchScrollListener;
    }

}
