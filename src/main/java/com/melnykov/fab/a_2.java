package com.melnykov.fab;

import android.view.View;
import android.widget.AbsListView;

/**
 * Reports scroll direction to b, only after the list has moved more than f pixels since the last
 * report, and only while the first visible item is unchanged.
 */
public abstract class a_2 implements AbsListView.OnScrollListener {

  // Minimum scroll distance in pixels that triggers the callback
  private int f;
  // Scroll offset at which the callback was last triggered
  public int a;
  // Scroll offset seen on the previous scroll event
  private int c;
  // First visible item seen on the previous scroll event
  private int d;
  private b b;
  private AbsListView e;

  public a_2() {
    super();
  }

  // Approximate vertical scroll offset of the list in pixels
  private int a() {
    int scrollOffset = 0;

    if (e != null && e.getChildAt(0) != null) {
      View listTopChild = e.getChildAt(0);
      // Assumes every row has the top child's height. Example: position 3, height 100 and top -20
      // give 3*100 + 20 = 320.
      scrollOffset = e.getFirstVisiblePosition() * listTopChild.getHeight() - listTopChild.getTop();
    }
    return scrollOffset;
  }

  private boolean a(int scrollOffset) {
    boolean scrollingDown = scrollOffset > c;
    c = scrollOffset;
    return scrollingDown;
  }

  private boolean b(int scrollOffset) {
    boolean significantScroll = Math.abs(this.a - scrollOffset) > f;
    if (significantScroll) {
      this.a = scrollOffset;
    }
    return significantScroll;
  }

  private boolean c(int firstVisibleItem) {
    boolean sameFirstVisibleItem = firstVisibleItem == d;
    d = firstVisibleItem;
    return sameFirstVisibleItem;
  }

  public void a(AbsListView listView) {
    this.e = listView;
  }

  public void a(b callback) {
    this.b = callback;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    int newScrollOffset = a();

    // The && chain short-circuits, so b() only moves the reference offset when c() passes. c()
    // always records the item, even when b is null.
    if (b != null && c(firstVisibleItem) && b(newScrollOffset)) {
      if (a(newScrollOffset)) {
        b.b();
      } else {
        b.a();
      }
    }

  }

  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // f is set only here. Until the first state change it stays 0, so any nonzero movement counts.
    f = view.getContext().getResources().getDimensionPixelOffset(R.dimen.fab_min_significant_scroll);
  }

}
