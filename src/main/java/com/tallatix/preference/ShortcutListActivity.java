/*
 * Lists launcher activities in a grid so the user can pick lock screen shortcuts, with the choice
 * kept under "pref_display_shortcut_list". onCreate shows the loading view and starts a
 * LoadShortcutsTask, which loads the launchers in the background and then appends them to the
 * shared shortcuts list, gives that list to the adapter and shows the grid. Pulling down clears
 * the list and adapter and starts a new task the same way. The adapter's task field points at the
 * most recently created task, which onDestroy cancels, and the search view filters the adapter as
 * text changes.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class ShortcutListActivity extends Activity
{

	ProgressBar progressBar;
	ShortcutAdapter adapter;
	List<AppInfo> shortcuts;
	PackageManager packageManager;
	private SearchView searchView;
	PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			// The up arrow is enabled before super.onCreate, and the background is set after it,
			// on Android 4.0 and later only.
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionbar_background));
		}
		setTitle(getString(StringIds.shortcuts_title));

		setContentView(LayoutIds.activity_shortcut_list);
		pullToRefreshLayout = ((PullToRefreshLayout) findViewById(ViewIds.pull_to_refresh_layout));
		// Every child of the layout can start a pull, and each pull goes to PullToRefreshListener.
		ActionBarPullToRefresh.from(this).allChildrenArePullable().listener(new PullToRefreshListener(this)).setup(pullToRefreshLayout);
		progressBar = (ProgressBar) findViewById(ViewIds.progress_bar);

		packageManager = getApplicationContext().getPackageManager();
		// The adapter must exist before any LoadShortcutsTask is built, because the task
		// constructor stores itself in adapter.task.
		adapter = new ShortcutAdapter(this, this);
		GridView shortcutGrid = ((GridView) findViewById(ViewIds.shortcut_grid));
		shortcutGrid.setAdapter(adapter);
		// This list is shared with the adapter through setItems, and each finished task appends to
		// it.
		shortcuts = new ArrayList<AppInfo>();

		showLoadingState();
		new LoadShortcutsTask(this).execute();
	}

	/**
	 * Empties both the list and the adapter before a reload; without it a refresh would append a
	 * second copy of every launcher.
	 */
	static void clearShortcuts(ShortcutListActivity activity)
	{
		activity.shortcuts.clear();
		activity.adapter.reset();
	}

	/**
	 * Hides the grid and shows the loading view and progress bar; only onCreate calls it, so a
	 * pull-to-refresh keeps the grid visible while reloading.
	 */
	final void showLoadingState()
	{
		findViewById(ViewIds.shortcut_grid).setVisibility(View.INVISIBLE);
		findViewById(ViewIds.loading_view).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	// Shows the grid again and ends the pull-to-refresh state
	static void showContent(ShortcutListActivity activity)
	{
		activity.findViewById(ViewIds.shortcut_grid).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.loading_view).setVisibility(View.INVISIBLE);
		activity.progressBar.setVisibility(View.INVISIBLE);
		// The null check keeps this usable when the pull-to-refresh layout was not found.
		if (activity.pullToRefreshLayout != null)
		{
			activity.pullToRefreshLayout.setRefreshComplete();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(ResourceMenus.search_menu, menu);
		MenuItem searchItem = menu.findItem(ViewIds.menu_search);

		// Below Android 4.0 the search item is removed instead of wired, so no filtering is
		// offered there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
		{
			searchView = (SearchView) searchItem.getActionView();
			searchView.setIconifiedByDefault(true);
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW | MenuItem.SHOW_AS_ACTION_IF_ROOM);
			searchView.setOnQueryTextListener(new SearchQueryListener(this));
		} else
		{
			menu.removeItem(ViewIds.menu_search);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Redraws the grid each time the screen comes back into view, without reloading the
		// launchers.
		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Only the task stored last in the adapter is cancelled, so after a refresh an earlier
		// task is no longer reached here.
		adapter.getTask().cancel();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}

	/** The lock screen shortcuts: launcher activities, kept in "pref_display_shortcut_list". */
	static class ShortcutAdapter extends BlackListActivity.AppListAdapter
	{
		LoadShortcutsTask task;

		ShortcutAdapter(Context context, ShortcutListActivity activity)
		{
			super(context, "pref_display_shortcut_list");
		}

		@Override
		String idOf(AppInfo app)
		{
			return app.getComponentName();
		}

		final LoadShortcutsTask getTask()
		{
			return task;
		}
	}

	static class LoadShortcutsTask extends AsyncTask<Void, Void, List<AppInfo>>
	{
		private final ShortcutListActivity activity;

		LoadShortcutsTask(ShortcutListActivity activity)
		{
			this.activity = activity;
			// Each new task replaces the adapter's reference, which is what lets onDestroy find
			// the current one.
			activity.adapter.task = this;
		}

		final void cancel()
		{
			cancel(true);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params)
		{
			// Runs off the main thread; the result is only touched in onPostExecute on the main
			// thread.
			return AppInfo.loadLaunchers(activity);
		}

		@Override
		protected void onPostExecute(List<AppInfo> result)
		{
			// Appends rather than replaces, relying on clearShortcuts having emptied the list
			// before a refresh.
			activity.shortcuts.addAll(result);
			activity.adapter.setItems(activity.shortcuts);
			showContent(activity);
		}
	}

	static class PullToRefreshListener implements OnRefreshListener
	{
		private final ShortcutListActivity activity;

		PullToRefreshListener(ShortcutListActivity activity)
		{
			this.activity = activity;
		}

		public void onRefreshStarted(View view)
		{
			// Clears first, then starts a new task whose onPostExecute calls showContent and so
			// ends the refresh indicator.
			clearShortcuts(activity);
			new LoadShortcutsTask(activity).execute();
		}
	}

	static class SearchQueryListener implements SearchView.OnQueryTextListener
	{
		private final ShortcutListActivity activity;

		SearchQueryListener(ShortcutListActivity activity)
		{
			this.activity = activity;
		}

		public boolean onQueryTextChange(String query)
		{
			// Typing and submitting both filter with the current query.
			activity.adapter.getFilter().filter(query);
			return true;
		}

		public boolean onQueryTextSubmit(String query)
		{
			activity.adapter.getFilter().filter(query);
			return true;
		}
	}
}
