/*
 * A ViewPager whose swiping can be switched off. setEnabled stores a local flag that isEnabled
 * returns, and while it is false neither intercept nor touch handling reaches the parent. An
 * IllegalArgumentException from the parent's touch handling is dropped, and the event is reported
 * as unhandled.
 */
package com.tallatix.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ToggleViewPager extends ViewPager {

    private boolean enabled = true;

    public ToggleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return enabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (enabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
