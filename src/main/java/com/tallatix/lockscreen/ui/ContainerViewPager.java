/*
 * A horizontal pager with a white edge glow, used as a container for nested banner pagers. Touch
 * can be switched off for good with disableTouch, and an IllegalArgumentException from the base
 * onTouchEvent is swallowed and reported as unhandled. canScroll defers horizontal drags over a
 * BannerViewPager to that child.
 */
package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tallatix.banner.BannerViewPager;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectViewPager;

public class ContainerViewPager extends EdgeEffectViewPager {

    private boolean touchEnabled = true;

    public ContainerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEdgeEffectColor(Color.parseColor("#FFFFFF"));
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // When touch is disabled or the base pager throws IllegalArgumentException, the event is
        // reported as not consumed.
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
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * ViewPager asks canScroll whether a child under the finger can scroll by dx; true makes this
     * pager leave the drag alone. The v != this check only lets descendants, not the pager itself,
     * match.
     */
    @Override
    protected final boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        // Nested banner pagers handle their own horizontal scrolling
        if (v != this && v instanceof BannerViewPager)
            return true;

        return super.canScroll(v, checkV, dx, x, y);
    }

    public final void disableTouch() {
        touchEnabled = false;
    }
}
