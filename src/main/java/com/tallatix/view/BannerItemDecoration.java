/*
 * ItemDecoration that reserves a gap after each banner except the last and paints the divider
 * drawable into that gap. getItemOffsets sizes the gap from the divider's intrinsic height. onDraw
 * runs before the children are drawn and places the drawable in the same spot. Both methods branch
 * on the same orientation test, so a change to one must be matched in the other.
 */
package com.tallatix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws the divider between banners, inset by the theme's horizontal padding. A VERTICAL
 * orientation is a vertical list (divider below each banner but the last), any other value a
 * horizontal one.
 */
public class BannerItemDecoration extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final Drawable divider;
    private final int horizontalPadding;

    public BannerItemDecoration(Context context, int orientation, Drawable divider, int horizontalPadding) {
        this.orientation = orientation;
        this.divider = divider;
        this.horizontalPadding = horizontalPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter item gets no gap. With 3 items, position 2 gets an empty rect, and
        // positions 0 and 1 get a gap the size of the divider's intrinsic height.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, divider.getIntrinsicHeight());
        } else {
            // In a horizontal list the divider's intrinsic height is used as the width of the gap
            // to the right of each banner.
            outRect.set(0, 0, divider.getIntrinsicHeight(), 0);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Stops one short of the child count, so the last attached child gets no divider.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                // The divider starts at the child's bottom edge and spans the list width minus the
                // list padding and horizontalPadding on each side. A width of 1080, no list
                // padding and a horizontalPadding of 32 give left 32 and right 1048.
                divider.setBounds(parent.getPaddingLeft() + horizontalPadding, top,
                        parent.getWidth() - parent.getPaddingRight() - horizontalPadding, top + divider.getIntrinsicHeight());
            } else {
                int left = child.getRight();
                // Fills the gap to the right of the child over the child's full height, again
                // using the intrinsic height as its width.
                divider.setBounds(left, child.getTop(), left + divider.getIntrinsicHeight(), child.getBottom());
            }
            divider.draw(canvas);
        }
    }
}
