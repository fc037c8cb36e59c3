// Stand-in for ActionBar-PullToRefresh's set-up builder (the library is not served): joins the
// listener to the layout's pull gesture.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.support.v4.widget.SwipeRefreshLayout;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ActionBarPullToRefresh {

	/**
	 * The library puts the pull header in this activity's action bar; the stub ignores the
	 * activity.
	 */
	public static SetupWizard from(Activity activity) {
		return new SetupWizard();
	}

	public static class SetupWizard {
		private OnRefreshListener listener;

		/** The layout's child, whatever it holds, takes the pull. */
		public SetupWizard allChildrenArePullable() {
			return this;
		}

		public SetupWizard listener(OnRefreshListener listener) {
			this.listener = listener;
			return this;
		}

		public void setup(final PullToRefreshLayout layout) {
			layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
				@Override
				public void onRefresh() {
					if (listener != null)
						listener.onRefreshStarted(layout);
				}
			});
		}
	}
}
