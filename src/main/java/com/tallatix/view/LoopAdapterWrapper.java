/*
 * Sits between a ViewPager and the real adapter and translates pager positions to logical ones
 * before delegating page creation and destruction. Pager positions run from 0 to count + 1.
 * toLogicalPosition maps every one of them, and toPagerPosition maps a logical page back to its
 * copy in 1..count. With boundary caching, pages at pager positions 1 and count are parked in
 * cachedPages instead of being destroyed, and instantiateItem hands a parked page back for the
 * same pager position. The remaining PagerAdapter calls pass straight through.
 */
package com.tallatix.view;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wraps an adapter with one extra page at each end: pager position 0 shows the last logical page
 * and position count + 1 the first, so the pager can loop. With boundary caching the pages at
 * the first and last logical positions are kept instead of destroyed.
 */
public class LoopAdapterWrapper extends PagerAdapter {
    private final PagerAdapter adapter;
    private boolean boundaryCaching = false;
    /**
     * Parked pages keyed by pager position. It is filled only while boundaryCaching is on, and an
     * entry is removed when instantiateItem reuses it.
     */
    private SparseArray<Object> cachedPages = new SparseArray<Object>();

    public LoopAdapterWrapper(PagerAdapter adapter) {
        this.adapter = adapter;
    }

    public PagerAdapter getInnerAdapter() {
        return adapter;
    }

    public void setBoundaryCaching(boolean boundaryCaching) {
        this.boundaryCaching = boundaryCaching;
    }

    public int getLogicalCount() {
        return adapter.getCount();
    }

    public int toLogicalPosition(int pagerPosition) {
        int count = getLogicalCount();
        // With an empty inner adapter, every pager position maps to 0.
        if (count == 0) {
            return 0;
        }
        // Shifts by one and wraps, adding count so a negative remainder becomes positive. With
        // count 3: position 0 gives ((-1 % 3) + 3) % 3 = 2 (the last page), 1 gives 0, and 4 gives
        // (3 % 3 + 3) % 3 = 0 (the first page).
        return ((pagerPosition - 1) % count + count) % count;
    }

    public int toPagerPosition(int logicalPosition) {
        // Always returns the copy in the middle range, never the wrapped copy at 0 or count + 1.
        return logicalPosition + 1;
    }

    private boolean isBoundary(int pagerPosition) {
        // Pager positions 1 and count hold logical pages 0 and count - 1, the pages next to the
        // two wrapped copies.
        return pagerPosition == 1 || pagerPosition == getLogicalCount();
    }

    @Override
    public int getCount() {
        // Two extra positions for the wrapped copies, so an empty inner adapter still reports 2.
        return adapter.getCount() + 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (boundaryCaching) {
            // A parked page is reused only for the pager position it was parked under; a wrapped
            // copy at 0 or count + 1 is always built by the inner adapter.
            Object cached = cachedPages.get(position);
            if (cached != null) {
                cachedPages.remove(position);
                return cached;
            }
        }
        return adapter.instantiateItem(container, toLogicalPosition(position));
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (boundaryCaching && isBoundary(position)) {
            cachedPages.put(position, object);
        } else {
            // Pages off the boundary, and every page while caching is off, are destroyed by the
            // inner adapter at their logical position.
            adapter.destroyItem(container, toLogicalPosition(position), object);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        // Replacing the cache drops the parked pages, so pages built before a data change are
        // never handed back after it.
        cachedPages = new SparseArray<Object>();
        super.notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return adapter.isViewFromObject(view, object);
    }

    @Override
    public void startUpdate(ViewGroup container) {
        adapter.startUpdate(container);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        adapter.finishUpdate(container);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        adapter.setPrimaryItem(container, position, object);
    }

    @Override
    public Parcelable saveState() {
        return adapter.saveState();
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        adapter.restoreState(state, loader);
    }
}
