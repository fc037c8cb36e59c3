package com.melnykov.fab;

import android.view.View;
import android.widget.AbsListView;

/**
 * Reports scroll direction to the listener, only after the list has moved more than scrollThreshold
 * pixels since the last report, and only while the first visible item is unchanged.
 */
public abstract class ListViewScrollDetector implements AbsListView.OnScrollListener {

  // Minimum scroll distance in pixels that triggers the callback
  private int scrollThreshold;
  // Scroll offset at which the callback was last triggered
  public int lastReportedOffset;
  // Scroll offset seen on the previous scroll event
  private int lastScrollOffset;
  // First visible item seen on the previous scroll event
  private int previousFirstVisibleItem;
  private ScrollDirectionListener listener;
  private AbsListView listView;

  public ListViewScrollDetector() {
    super();
  }

  // Approximate vertical scroll offset of the list in pixels
  private int getScrollOffset() {
    int scrollOffset = 0;

    if (listView != null && listView.getChildAt(0) != null) {
      View listTopChild = listView.getChildAt(0);
      // Assumes every row has the top child's height. Example: position 3, height 100 and top -20
      // give 3*100 + 20 = 320.
      scrollOffset = listView.getFirstVisiblePosition() * listTopChild.getHeight() - listTopChild.getTop();
    }
    return scrollOffset;
  }

  private boolean isScrollingDown(int scrollOffset) {
    boolean scrollingDown = scrollOffset > lastScrollOffset;
    lastScrollOffset = scrollOffset;
    return scrollingDown;
  }

  private boolean isSignificantScroll(int scrollOffset) {
    boolean significantScroll = Math.abs(this.lastReportedOffset - scrollOffset) > scrollThreshold;
    if (significantScroll) {
      this.lastReportedOffset = scrollOffset;
    }
    return significantScroll;
  }

  private boolean isSameFirstVisibleItem(int firstVisibleItem) {
    boolean sameFirstVisibleItem = firstVisibleItem == previousFirstVisibleItem;
    previousFirstVisibleItem = firstVisibleItem;
    return sameFirstVisibleItem;
  }

  public void setListView(AbsListView listView) {
    this.listView = listView;
  }

  public void setScrollDirectionListener(ScrollDirectionListener callback) {
    this.listener = callback;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    int newScrollOffset = getScrollOffset();

    // The && chain short-circuits, so isSignificantScroll() only moves the reference offset when
    // isSameFirstVisibleItem() passes, and without a listener neither runs.
    if (listener != null && isSameFirstVisibleItem(firstVisibleItem) && isSignificantScroll(newScrollOffset)) {
      if (isScrollingDown(newScrollOffset)) {
        listener.onScrollDown();
      } else {
        listener.onScrollUp();
      }
    }

  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // scrollThreshold is set only here. Until the first state change it stays 0, so any nonzero
    // movement counts.
    scrollThreshold = view.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
  }

}
