/*
 * A vertical pager with a white edge glow. Its touch handling can be switched off for good through
 * disableTouch, and an IllegalArgumentException from the base onTouchEvent is swallowed and
 * reported as unhandled.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectVerticalViewPager;

public class ContainerVerticalViewPager extends EdgeEffectVerticalViewPager {

    private boolean touchEnabled = true;

    public ContainerVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEdgeEffectColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchEnabled) {
            try {
                return super.onTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        return false;
    }

    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        return super.canScroll(v, checkV, dx, x, y);
    }

    /**
     * No method turns touch back on; once disabled, every touch event returns false.
     */
    public final void disableTouch() {
        touchEnabled = false;
    }
}
