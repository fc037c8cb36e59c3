/*
 * Lets the user pick apps to black-list from a grid of installed launcher apps, storing the
 * checked package names in "pref_display_black_list" as one colon-joined string. onCreate shows a
 * loading view and starts LoadAppsTask, which gathers one AppInfo per package off the main thread,
 * then hands the list to the adapter and hides the loading view. Pull-to-refresh clears the list
 * and runs a fresh task. On Ice Cream Sandwich and later, a search view filters the grid by title
 * through the adapter's Filter. Checkbox state lives only in the preference, which the adapter
 * reads and rewrites on each bind and click.
 */
package com.tallatix.preference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import com.tallatix.DrawableIds;
import com.tallatix.R;
import com.tallatix.LayoutIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.model.AppInfo;
import com.tallatix.util.AppIconLoader;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class BlackListActivity extends Activity {
	
	PullToRefreshLayout 	mPullToRefreshLayout;
    PackageManager 			packageManager;
    
	/**
	 * Filled by each task's onPostExecute and emptied by clearApps; the adapter copies it into its
	 * own list.
	 */
	List<AppInfo> apps;
	
	ProgressBar 		progressBar;

	AppListAdapter		adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
		}
		
		setTitle(getString(StringIds.blackListTitle));
		setContentView(LayoutIds.blackList);
		
		// Create the Pull To Refresh Layout
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(ViewIds.pullToRefresh);
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
        .allChildrenArePullable()
        .listener(new RefreshListener(this))
        .setup(mPullToRefreshLayout);
		
		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
		packageManager  = getApplicationContext().getPackageManager();

		// Must exist before any LoadAppsTask is built, since the task's constructor stores itself
		// in adapter.loader.
		adapter = new AppListAdapter(this, this);
		((GridView) findViewById(ViewIds.grid)).setAdapter(adapter);
		
		apps = new ArrayList<AppInfo>();
		// The grid stays invisible until hideLoading runs from onPostExecute.
		showLoading();
		new LoadAppsTask(this).execute();
	}
	
	final void clearApps() {
		apps.clear();
		// Empties both adapter lists too, so a refresh shows no stale rows.
		adapter.reset();
	}
	
	final void showLoading() {
		findViewById(ViewIds.grid).setVisibility(View.INVISIBLE);
		findViewById(ViewIds.loadingView).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}
	
	final void hideLoading() {
		findViewById(ViewIds.grid).setVisibility(View.VISIBLE);
		findViewById(ViewIds.loadingView).setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		// Ends the pull indicator whether this load came from onCreate or from a pull.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}
	
	
	private SearchView searchView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceMenus.blackList, menu);
		
		MenuItem searchItem = menu.findItem(ViewIds.search);
		// Below Ice Cream Sandwich the search item is removed, so filtering exists only from that
		// level on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			searchView = (SearchView) searchItem.getActionView();
	        searchView.setIconifiedByDefault(true);
	        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW |
	        		                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
	        {
	            @Override
	            public boolean onQueryTextChange(String query)
	            {
	                // Filter the list by the query
	            	adapter.getFilter().filter(query);
	                return true;
	            }

	            @Override
	            public boolean onQueryTextSubmit(String query)
	            {
	                // Filter the list by the query
	            	adapter.getFilter().filter(query);
	                return true;
	            }
	        };
	        searchView.setOnQueryTextListener(textChangeListener);
		} else
			menu.removeItem(ViewIds.search);
        
		return super.onCreateOptionsMenu(menu);
	}
	

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Rebinds the rows so each check box re-reads the stored preference.
	    adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		if (item.getItemId() == android.R.id.home) finish();
		return super.onOptionsItemSelected(item);
		
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancel background task
		adapter.getLoader().cancel();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}

	/**
	 * Apps with a check box each. The checked ones are kept under the key as a colon-separated
	 * list of what idOf gives (here the package name: "pref_display_black_list").
	 */
	static class AppListAdapter extends BaseAdapter implements Filterable {
		final Context context;
		private final String key;
		/**
		 * all holds every loaded app; shown is what the grid displays and is swapped for filter
		 * results.
		 */
		private final List<AppInfo> all = new ArrayList<AppInfo>();
		private List<AppInfo> shown = new ArrayList<AppInfo>();
		LoadAppsTask loader;

		AppListAdapter(Context context, BlackListActivity activity) {
			this(context, "pref_display_black_list");
		}

		AppListAdapter(Context context, String key) {
			this.context = context;
			this.key = key;
		}

		/**
		 * The value stored per checked app: its package name.
		 */
		String idOf(AppInfo app) {
			return app.getPackageName();
		}

		final void setItems(List<AppInfo> apps) {
			all.clear();
			all.addAll(apps);
			// shown becomes a fresh copy of all, so a new load drops any active filter.
			shown = new ArrayList<AppInfo>(all);
			notifyDataSetChanged();
		}

		final void reset() {
			setItems(new ArrayList<AppInfo>());
		}

		final LoadAppsTask getLoader() {
			return loader;
		}

		private List<String> getChecked() {
			// Re-read from the preference on every call and copied into an ArrayList so callers
			// can add and remove; "a:b" gives [a, b].
			return new ArrayList<String>(Arrays.asList(TextUtils.split(PreferenceHelper.getPreferenceString(context, key), ":")));
		}

		public int getCount() {
			return shown.size();
		}

		public Object getItem(int position) {
			return shown.get(position);
		}

		public long getItemId(int position) {
			// Ids are positions in shown, so they change whenever the filter changes.
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			if (view == null)
				view = LayoutInflater.from(context).inflate(R.layout.view_old_app_item, parent, false);
			final AppInfo app = shown.get(position);
			AppIconLoader.getInstance(context).displayIcon(app.getPackageName(), (ImageView) view.findViewById(R.id.icon));
			((TextView) view.findViewById(R.id.title)).setText(app.getTitle());
			final CheckBox check = (CheckBox) view.findViewById(R.id.check);
			// Set on every bind because recycled rows carry the previous app's state.
			check.setChecked(getChecked().contains(idOf(app)));
			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					List<String> checked = getChecked();
					// Removing first and adding back only if checked keeps one entry per app: with
					// "a:b" stored, unchecking b saves "a", then checking c saves "a:c".
					checked.remove(idOf(app));
					if (check.isChecked())
						checked.add(idOf(app));
					PreferenceHelper.putString(context, key, TextUtils.join(":", checked));
				}
			});
			return view;
		}

		/** Keeps the apps whose title holds the text. */
		public Filter getFilter() {
			return new Filter() {
				@Override
				protected FilterResults performFiltering(CharSequence text) {
					// Both sides are lowercased in the default locale, so the query "ma" matches
					// the title "Mail".
					String query = text.toString().toLowerCase(Locale.getDefault());
					List<AppInfo> found = new ArrayList<AppInfo>();
					for (AppInfo app : all) {
						if (app.getTitle().toLowerCase(Locale.getDefault()).contains(query))
							found.add(app);
					}
					FilterResults results = new FilterResults();
					results.values = found;
					results.count = found.size();
					return results;
				}

				@SuppressWarnings("unchecked")
				@Override
				protected void publishResults(CharSequence text, FilterResults results) {
					// Runs on the main thread, replacing the displayed list with the matches.
					shown = (List<AppInfo>) results.values;
					notifyDataSetChanged();
				}
			};
		}
	}

	/** One entry per installed app. */
	static class LoadAppsTask extends AsyncTask<Void, Void, List<AppInfo>> {
		private final BlackListActivity activity;

		LoadAppsTask(BlackListActivity activity) {
			this.activity = activity;
			// Each new task replaces the previous one as the adapter's loader, which onDestroy
			// cancels.
			activity.adapter.loader = this;
		}

		final void cancel() {
			cancel(true);
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			List<AppInfo> apps = new ArrayList<AppInfo>();
			// Keeps the first AppInfo per package, so an app with several launcher entries shows
			// once.
			Set<String> packages = new HashSet<String>();
			for (AppInfo app : AppInfo.loadLaunchers(activity)) {
				if (packages.add(app.getPackageName()))
					apps.add(app);
			}
			return apps;
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// Appends rather than replaces; a refresh relies on clearApps having emptied the list
			// first.
			activity.apps.addAll(result);
			activity.adapter.setItems(activity.apps);
			activity.hideLoading();
		}
	}

	static class RefreshListener implements OnRefreshListener {
		private final BlackListActivity activity;

		RefreshListener(BlackListActivity activity) {
			this.activity = activity;
		}

		public void onRefreshStarted(View view) {
			// Clearing first stops the new task's addAll from duplicating every app.
			activity.clearApps();
			new LoadAppsTask(activity).execute();
		}
	}
}
