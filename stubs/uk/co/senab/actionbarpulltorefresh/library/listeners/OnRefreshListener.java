// Stand-in for ActionBar-PullToRefresh's listener (the library is not served): told when the user
// pulls the content down.
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
	void onRefreshStarted(View view);
}
