/*
 * Places each visible child at a fixed x/y offset from the top-left padding corner, taken from its
 * LayoutParams, instead of stacking or flowing children. onMeasure sizes the group to the farthest
 * right and bottom edges of the visible children plus padding. onLayout then puts each child at
 * padding plus offset, at its measured size. The generateLayoutParams and checkLayoutParams
 * overrides keep every child on SwipeLayout.LayoutParams, which both passes cast to.
 */
package com.tallatix.lockscreen.ui.slider;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class SwipeLayout extends ViewGroup {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int count = getChildCount();

        // Must run before the loop, which reads each child's measured size; GONE children are
        // skipped here as in the loop.
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;

        // Find rightmost and bottom-most child
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                SwipeLayout.LayoutParams lp = (SwipeLayout.LayoutParams) child.getLayoutParams();
                // A child at x=30 with measured width 100 reaches 130; the largest such edge over
                // all visible children becomes the content width.
                int childRight = lp.x + child.getMeasuredWidth();
                int childBottom = lp.y + child.getMeasuredHeight();

                maxWidth = Math.max(maxWidth, childRight);
                maxHeight = Math.max(maxHeight, childBottom);
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // Check against our minimum height and width
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());

        // resolveSize applies the parent's spec: an exact size wins, an at-most size caps the
        // content size, and an unspecified spec keeps it.
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec), resolveSize(maxHeight,
                heightMeasureSpec));
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // Offsets default to 0, so a child added without params lands at the top-left padding
        // corner and wraps its content.
        return new SwipeLayout.LayoutParams(SwipeLayout.LayoutParams.WRAP_CONTENT,
                SwipeLayout.LayoutParams.WRAP_CONTENT, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        final int parentLeft = getPaddingLeft();
        final int parentTop = getPaddingTop();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                final SwipeLayout.LayoutParams lp =
                        (SwipeLayout.LayoutParams) child.getLayoutParams();

                // Offsets count from inside the padding, matching onMeasure, which adds padding on
                // top of the children's extent.
                final int childLeft = parentLeft + lp.x;
                final int childTop = parentTop + lp.y;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                        childTop + child.getMeasuredHeight());
            }
        }
    }

    // Override to allow type-checking of LayoutParams.
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false makes ViewGroup convert the params through
        // generateLayoutParams(ViewGroup.LayoutParams), so the casts in onMeasure and onLayout
        // hold.
        return p instanceof SwipeLayout.LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Only width and height are carried over from the source; x and y start at 0.
        return new SwipeLayout.LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Width and height come from the XML attributes; x and y are not read there and stay 0.
        return new SwipeLayout.LayoutParams(getContext(), attrs);
    }

    /**
     * A child's size and its x/y offset; the three-argument form sets the top (y).
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public int x;
        public int y;

        public LayoutParams(int width, int height, int y) {
            super(width, height);
            // x is not set here and stays 0.
            this.y = y;
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }
}
