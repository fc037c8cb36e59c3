package com.tallatix.preference;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import java.util.ArrayList;
import java.util.List;

import com.tallatix.DrawableIds;
import com.tallatix.LayoutIds;
import com.tallatix.ResourceMenus;
import com.tallatix.StringIds;
import com.tallatix.ViewIds;
import com.tallatix.app.AppInfo;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

/**
 * Shows installed apps in a grid loaded by a background task, with pull-to-refresh. On API 14 and
 * up it also offers search filtering.
 */
public class BlackListActivity extends Activity {
	
	PullToRefreshLayout 	mPullToRefreshLayout;
    PackageManager 			packageManager;
    
	List<AppInfo> apps;
	
	ProgressBar 		progressBar;

	AppListAdapter		adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The action bar is only touched on API 14 and up.
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= 14) {
			getActionBar().setBackgroundDrawable(getResources().getDrawable(DrawableIds.actionBarBackground));
		}
		
		setTitle(getString(StringIds.blackListTitle));
		setContentView(LayoutIds.blackList);
		
		// Create the Pull To Refresh Layout
		mPullToRefreshLayout = (PullToRefreshLayout) findViewById(ViewIds.pullToRefresh);
		// Every child of the layout can start a pull, which is reported to RefreshListener.
		uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh.from(this)
        .allChildrenArePullable()
        .listener(new RefreshListener(this))
        .setup(mPullToRefreshLayout);
		
		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);
		packageManager  = getApplicationContext().getPackageManager();

		adapter = new AppListAdapter(this, this);
		((GridView) findViewById(ViewIds.grid)).setAdapter(adapter);
		
		// The list starts empty, and showLoading keeps the grid hidden behind the progress bar
		// until hideLoading runs.
		apps = new ArrayList<AppInfo>();
		showLoading();
		new LoadAppsTask(this, (byte) 0).execute();
	}
	
	/**
	 * Empties both the backing list and the adapter so the two stay in step.
	 */
	final void clearApps() {
		apps.clear();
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
		// This ends the pull indicator, and the guard skips it when the layout holds no
		// pull-to-refresh view.
		if (mPullToRefreshLayout != null) {
			mPullToRefreshLayout.setRefreshComplete();
		}
	}
	
	
	private SearchView searchView;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(ResourceMenus.blackList, menu);
		
		MenuItem searchItem = menu.findItem(ViewIds.search);
		// Below API 14 the search item is removed from the menu instead of being wired up.
		if (Build.VERSION.SDK_INT >= 14) {
			searchView = (SearchView) searchItem.getActionView();
	        searchView.setIconifiedByDefault(true);
	        // The collapse flag lets the search field shrink back into its icon.
	        searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW |
	        		                        MenuItem.SHOW_AS_ACTION_IF_ROOM);
	        
	        SearchView.OnQueryTextListener textChangeListener = new SearchView.OnQueryTextListener()
	        {
	            @Override
	            public boolean onQueryTextChange(String query)
	            {
	                // Filter the list by the query
	            	adapter.getFilter().filter(query);
	                // Returning true marks the query as handled. Typing and submitting both apply
	                // the same filter.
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
	    // Redraws the grid each time the activity returns to the foreground.
	    adapter.notifyDataSetChanged();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		// The Up button simply finishes this activity.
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
		// This call is paired with the no-argument call in onStop.
		com.google.analytics.tracking.android.p.a((Context) this).a(this);
	}
	

	@Override
	protected void onStop() {
		super.onStop();
		com.google.analytics.tracking.android.p.a((Context) this).a();
	}
}
