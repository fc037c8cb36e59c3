/*
 * A ViewPager that sizes itself to its first child when its height is not given exactly, and
 * pushes that height onto its parent. onMeasure first measures normally, then measures child 0 at
 * the pager's measured width with no height limit. It then measures again with that child's height
 * forced as EXACTLY.
 */
package com.tallatix.banner;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class BannerViewPager extends ViewPager {

	public BannerViewPager(Context context) {
		this(context, null);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		final int widthSize = getMeasuredWidth();
        int heightSize = getMeasuredHeight();
        
        // Only a height mode other than EXACTLY triggers the second pass; with an exact height the
        // first measurement stands.
        boolean wrapHeight = MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY;
        
        // Wrap the pager's height to its first child and resize the parent to match
        if(wrapHeight){
	        int childWidthSize = widthSize;
        	
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        	
	        final int wrappedWidthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
            if (getChildCount() > 0) {
                View child = getChildAt(0);
                // Measured without a height limit, so the parent's earlier height doesn't cap it
                child.measure(wrappedWidthMeasureSpec, 
	                	MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

                // With no children, the height from the first pass is kept.
                heightSize = child.getMeasuredHeight();
            }
            int heightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);
            
            // A zero height leaves the parent alone. Otherwise the parent, which must be a
            // RelativeLayout for the cast to succeed, gets match-parent width and this height.
            if(heightSize != 0)
	            ((RelativeLayout)getParent()).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, heightSize));
	        
            super.onMeasure(widthMeasureSpec, heightSpec);
        }
	}

}
