// Stand-in for ActionBar-PullToRefresh's layout (the library is not served), on the support
// library's SwipeRefreshLayout: pulling its single child down starts a refresh.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

public class PullToRefreshLayout extends SwipeRefreshLayout {

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setRefreshComplete() {
		setRefreshing(false);
	}
}
