package com.tallatix.lockscreen.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import uk.co.androidalliance.edgeeffectoverride.EdgeEffectScrollView;

/**
 * A scroll view that stops handling touches once it has over-scrolled
 * vertically, until the finger is lifted
 */
public class ViewPagerContainerScrollView extends EdgeEffectScrollView {

    private boolean edgeOverscrolled;

    public ViewPagerContainerScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEdgeEffectColor(Color.parseColor("#FFFFFF"));
        setMeasureAllChildren(true);
    }

    /**
     * Only vertical clamping sets the flag; horizontal overscroll does not.
     */
    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        if (clampedY) {
            edgeOverscrolled = true;
        }
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Each new gesture starts unflagged, also after a cancelled one or a fling that reached
        // the edge after the finger lifted.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            edgeOverscrolled = false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // While flagged, events are reported handled without scrolling, and the parent may
        // intercept again.
        boolean handled = true;
        // Cleared before the check so the lifting event itself reaches the scroll view.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            edgeOverscrolled = false;
        }
        if (edgeOverscrolled) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            handled = super.onTouchEvent(ev);
        }
        return handled;
    }
}
