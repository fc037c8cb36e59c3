/*
 * Wraps a ViewPager's adapter in LoopAdapterWrapper and translates between the pager's own
 * positions and logical page indices. Callers therefore see logical indices in getCurrentItem,
 * setCurrentItem and the page-change callbacks. An internal listener, registered with the
 * superclass at construction, does the translation. When the pager rests on its first or last
 * position, that listener jumps without animation to the position mapped for the same logical
 * page. The caller's listener is stored separately and receives only the translated events, and
 * setEnabled only gates touch handling.
 */
package com.tallatix.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class LoopViewPager extends ViewPager {
    private LoopAdapterWrapper loopAdapter;
    /**
     * Receives translated events from internalPageListener; it is never registered with the
     * superclass.
     */
    ViewPager.OnPageChangeListener pageChangeListener;

    private boolean boundaryCaching = false;

    private boolean swipeEnabled = true;

    private ViewPager.OnPageChangeListener internalPageListener = new ViewPager.OnPageChangeListener() {
        // Last logical page reported to onPageSelected, used to drop repeats.
        private float lastPosition = -1;
        private float lastOffset = -1;

        @Override
        public void onPageScrollStateChanged(int state) {
            if (loopAdapter != null) {
                // Raw pager position, read through super to bypass this class's logical
                // getCurrentItem.
                int position = LoopViewPager.super.getCurrentItem();
                int mapPosition = loopAdapter.toLogicalPosition(position);
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // When scrolling stops on an edge position, setCurrentItem(mapPosition, false)
                    // converts back through toPagerPosition and moves there without animation.
                    if (position == 0 || position == loopAdapter.getCount() - 1) {
                        setCurrentItem(mapPosition, false);
                    }
                }
            }

            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (loopAdapter != null) {
                int pos = loopAdapter.toLogicalPosition(position);
                // Synchronize viewpager positon to adapter position when come
                // to viewpager boundary
                if (positionOffset == 0 && lastOffset == 0) {
                    if ((position == 0 || position == loopAdapter.getCount() - 1)) {
                        setCurrentItem(pos, false);
                    }

                }
                // From here on, position is the logical index that the caller's listener receives.
                position = pos;
            }
            // Recorded after the check above, so the next call can tell whether the pager was
            // already resting at zero offset; an edge jump needs zero on two calls in a row.
            lastOffset = positionOffset;

            if (pageChangeListener != null) {
                // On the last logical page, report page 0 once the offset passes 0.5,
                // otherwise report the last page without offset
                if (position != loopAdapter.getLogicalCount() - 1) {
                    pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                } else {
                    // With three logical pages and position 2, an offset of 0.7 reports (0, 0, 0)
                    // and 0.3 reports (2, 0, 0), so the wrap to page 0 appears as a jump rather
                    // than a partial scroll.
                    if (positionOffset > 0.5f) {
                        pageChangeListener.onPageScrolled(0, 0, 0);
                    } else {
                        pageChangeListener.onPageScrolled(position, 0, 0);
                    }
                }
            }
        }

        @Override
        public void onPageSelected(int position) {
            position = loopAdapter.toLogicalPosition(position);
            // A move that lands on the same logical page as before, such as the silent jump away
            // from an edge, is not reported again.
            if (lastPosition != position) {
                lastPosition = position;
                if (pageChangeListener != null) {
                    pageChangeListener.onPageSelected(position);
                }
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        initListener();
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initListener();
    }

    private void initListener() {
        super.setOnPageChangeListener(internalPageListener);
    }

    @Override
    public PagerAdapter getAdapter() {
        // Hands back the caller's own adapter rather than the wrapper; before setAdapter this is
        // null.
        return loopAdapter != null ? loopAdapter.getInnerAdapter() : loopAdapter;
    }

    @Override
    public int getCurrentItem() {
        // Before setAdapter there is no mapping, and 0 is returned.
        return loopAdapter != null ? loopAdapter.toLogicalPosition(super.getCurrentItem()) : 0;
    }

    /**
     * Return true if swipe is enabled.
     *
     * @return true if swipe is enabled
     */
    @Override
    public boolean isEnabled() {
        return swipeEnabled;
    }

    /**
     * Intercepts touch events only while swipe is enabled.
     *
     * @return false if swipe is disabled
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean isIntercepted = false;

        if (swipeEnabled) {
            isIntercepted = super.onInterceptTouchEvent(event);
        }

        return isIntercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean isTouched = false;

        if (swipeEnabled) {
            try {
                // An IllegalArgumentException from the superclass is swallowed, and the event is
                // reported as unhandled.
                isTouched = super.onTouchEvent(event);
            } catch (IllegalArgumentException ex) {
                // ignored
            }
        }

        return isTouched;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Each call makes a new wrapper, copies the current boundary-caching setting onto it, then
        // resets the view to logical page 0 without animation.
        this.loopAdapter = new LoopAdapterWrapper(adapter);
        loopAdapter.setBoundaryCaching(boundaryCaching);
        super.setAdapter(loopAdapter);
        setCurrentItem(0, false);
    }

    public void setBoundaryCaching(boolean flag) {
        // Kept in a field so that an adapter set later gets the same setting.
        boundaryCaching = flag;
        if (loopAdapter != null) {
            loopAdapter.setBoundaryCaching(boundaryCaching);
        }
    }

    @Override
    public void setCurrentItem(final int item) {
        // Compares logical indices, so re-selecting the current page does not start a smooth
        // scroll.
        if (getCurrentItem() != item) {
            setCurrentItem(item, true);
        }
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        // Takes a logical index and converts it with toPagerPosition; it relies on setAdapter
        // having created the wrapper.
        super.setCurrentItem(loopAdapter.toPagerPosition(item), smoothScroll);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only the swipe flag changes; View's own enabled state is left as it was, and isEnabled
        // reports this flag.
        swipeEnabled = enabled;
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }
}
