/*
 * Vertical lockscreen pager built on VerticalViewPager. It leaves drags to LockPatternScreenView
 * children and absorbs IllegalArgumentException thrown while the base pager handles touches.
 * canScroll claims any LockPatternScreenView can scroll, so the pager does not take the gesture.
 * onInterceptTouchEvent logs the exception to Crashlytics, while onTouchEvent drops it silently,
 * and both then return false.
 */
package com.tallatix.lockscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class LockscreenVerticalViewPager extends VerticalViewPager {

    private OnMultiTouchScrollListener onMultiTouchScrollListener;

    public interface OnMultiTouchScrollListener {

    }

    /**
     * Starts true and nothing in this class changes it, so onTouchEvent always forwards to the
     * base pager.
     */
    private boolean touchEnabled = true;

    public LockscreenVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    /**
     * The base pager asks this before intercepting a drag. Returning true makes it leave the
     * gesture to the child. The v != this check keeps the pager itself from matching.
     */
    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        if (v != this) {
            if (v instanceof LockPatternScreenView) {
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
        // If the base pager throws IllegalArgumentException, the message is logged and the event
        // is reported as not intercepted, so the child keeps the touch.
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            com.crashlytics.android.Crashlytics.log(ex.getMessage());
        }

        return false;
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
