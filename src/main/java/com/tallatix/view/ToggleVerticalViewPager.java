/*
 * A VerticalViewPager whose touch handling can be switched off with setEnabled, and which in
 * overlay mode can shrink its height to fit its first child. Both touch methods return false when
 * the pager is disabled, and also when the parent throws IllegalArgumentException, so a bad event
 * is dropped rather than propagated; only the intercept path logs it. Overlay sizing applies only
 * when the height spec is AT_MOST.
 */
package com.tallatix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

public class ToggleVerticalViewPager extends VerticalViewPager {

    /**
     * Separate from View's own enabled state: isEnabled and setEnabled read and write only this
     * flag.
     */
    private boolean enabled = true;

    private boolean overlay = false;

    public ToggleVerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Children are drawn in plain index order.
     */
    @Override
    protected int getChildDrawingOrder(int childCount, int i) {
        return i;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (enabled) {
            try {
                // If the parent throws this exception, the message is logged through Crashlytics
                // and the event is reported as not intercepted.
                return super.onInterceptTouchEvent(ev);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                com.crashlytics.android.Crashlytics.log(e.getMessage());
                return false;
            }
        }
        return false;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (overlay) {

            // Only an AT_MOST height is adjusted; EXACTLY and UNSPECIFIED keep the first measure
            // pass.
            boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST;
            if (wrapHeight) {

                int currentMeasuredWidth = getMeasuredWidth();
                int currentMeasuredHeight = getMeasuredHeight();

                int widthSpec = MeasureSpec.makeMeasureSpec(currentMeasuredWidth,
                        MeasureSpec.EXACTLY);

                int childCount = getChildCount();
                if (childCount > 0) {

                    // Only the first child decides the height. It is measured at the pager's width
                    // and at most the pager's first-pass height.
                    View child = getChildAt(0);
                    int childHeightSpec = MeasureSpec.makeMeasureSpec(currentMeasuredHeight,
                            MeasureSpec.AT_MOST);
                    child.measure(widthSpec, childHeightSpec);

                    currentMeasuredHeight = child.getMeasuredHeight();
                }

                int heightSpec = MeasureSpec.makeMeasureSpec(currentMeasuredHeight,
                        MeasureSpec.EXACTLY);

                // If the child measured 0, the layout params stay as they were. Otherwise they are
                // replaced with full width and the child's height.
                if (currentMeasuredHeight != 0) {
                    setLayoutParams(new WindowManager.LayoutParams(LayoutParams.MATCH_PARENT,
                            currentMeasuredHeight));

                }
                // Measures again with the exact width and the child's height, so the pager takes
                // the first child's height.
                super.onMeasure(widthSpec, heightSpec);

            }
        }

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

    /**
     * Read only in onMeasure, and no layout is requested here, so a change applies at the next
     * measure pass.
     */
    public void setOverlay(boolean overlay) {
        this.overlay = overlay;
    }
}
