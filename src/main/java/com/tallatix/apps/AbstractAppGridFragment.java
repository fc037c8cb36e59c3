/*
 * Base fragment for a searchable, pull-to-refresh grid of installed apps; subclasses choose which
 * apps by setting appType. onCreate starts an AppListLoader whose callback clears and refills the
 * AppGridAdapter. onCreateView builds the grid, an optional StartApp ad header, and the tap and
 * long-press handlers. The options menu connects a SearchView to the adapter's filter, and adds a
 * toggle that rewrites every listed app's "pref_spec_enabled" preference on a background task and
 * then reloads the list. Taps are forwarded to the OnAppClickListener supplied by the owner.
 */
package com.tallatix.apps;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.tallatix.AppInfo;
import com.tallatix.MainActivity;
import com.tallatix.R;
import com.tallatix.ads.AdMenuHelper;
import com.tallatix.notification.AppEntry;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.DeviceHelper;
import com.tallatix.util.AppListLoader;
import com.tallatix.util.ImageLoaderConfig;
import com.tallatix.util.InfoBarUtils;
import com.tallatix.util.LogUtils;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.nativead.NativeAdDetails;
import com.startapp.android.publish.nativead.NativeAdPreferences;
import com.startapp.android.publish.nativead.StartAppNativeAd;

import java.util.List;

public abstract class AbstractAppGridFragment extends Fragment {

	/**
	 * Passed to AppListLoader.setType on every load. The subclass factories set it (0 for user
	 * apps, 2 for all apps) before onCreate first reads it.
	 */
	protected int appType = 0;
	
	private OnAppClickListener itemListener;

	private RelativeLayout progressContainer;
	private View adHeaderView;
	private GridViewWithHeaderAndFooter gridView;
	private SearchView searchView;
	private SwipeRefreshLayout refreshLayout;
	private AppGridAdapter adapter;
	private ProgressDialog progressDialog;
	private Context context;
	/**
	 * Flipped on each "uncheck all" tap, and applyCheckAll writes its opposite. The first tap
	 * (false to true) sets every listed app to false; the next tap sets them all to true.
	 */
	private boolean allChecked = false;

	/**
	 * Runs applyCheckAll off the main thread and hands its result to onCheckAllDone on the main
	 * thread. Nothing calls publishProgress, so this task never reaches onCheckAllProgress.
	 */
	private class CheckAllTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			return applyCheckAll();
		}

		@Override
		protected void onPostExecute(Void result) {
			onCheckAllDone(result);
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			onCheckAllProgress();
		}
	}

	/**
	 * Each call creates a new loader. Its callback empties the adapter before adding the result,
	 * so a refresh replaces the list rather than appending to it. The callback then hides the
	 * progress view and stops the swipe spinner.
	 */
	private void loadApps(int type) {
		AppListLoader appListLoader = new AppListLoader(context) {

			@Override
			public void onAppsLoaded(List<AppEntry> apps) {
				adapter.clear();
				adapter.addApps(apps);
				adapter.notifyDataSetChanged();
				showLoading(false);
				LogUtils.logDebug("AbstractAppGridFragment", "App data loaded");
			}
		};
		appListLoader.setType(type).load();
	}

	/**
	 * Runs on the task's background thread. It iterates getApps(), which is the currently filtered
	 * list, so while a search is active only the matching apps are changed. It returns null
	 * because the task's result type is Void.
	 */
	protected Void applyCheckAll() {
		for (AppEntry app : adapter.getApps()) {
			if (allChecked) {
				PreferenceHelper.putScopedBoolean(context, app.getPackageName(), "pref_spec_enabled", false);
			} else {
				PreferenceHelper.putScopedBoolean(context, app.getPackageName(), "pref_spec_enabled", true);
			}
		}

		return null;
	}

	private void setupSearch(MenuItem menuItem) {
		// The search view stays collapsed to an icon until the user taps it.
		searchView.setIconifiedByDefault(true);

		// Setup any handles for views
		// Any changes will be listened by this listener
		SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextChange(String newText) {
				// Typing and submitting run the same filter, so the grid narrows on every
				// keystroke. Returning true marks each event as handled.
				adapter.filter(newText);
				return true;
			}

			@Override
			public boolean onQueryTextSubmit(String query) {
				adapter.filter(query);
				return true;
			}
		};
		searchView.setOnQueryTextListener(queryListener);
	}

	protected void onCheckAllDone(Void result) {
		// The progress dialog opened in onOptionsItemSelected is closed first. The reload then
		// rebinds every cell, so the checkboxes pick up the preferences just written.
		progressDialog.dismiss();
		// Refresh apps
		loadApps(appType);
	}

	protected void onCheckAllProgress() {

	}

	private void setupRefresh(View view) {
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.fragment_app_list_ptr);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				showLoading(true);
				loadApps(appType);
			}
		});
	}

	/**
	 * true hides the grid (INVISIBLE) and shows the progress container; false does the reverse and
	 * also stops the swipe spinner. refreshLayout is assigned only in onCreateView, which is why
	 * it is null-checked.
	 */
	private void showLoading(boolean loading) {
		if (loading) {
			gridView.setVisibility(View.INVISIBLE);
			progressContainer.setVisibility(View.VISIBLE);
		} else {
			gridView.setVisibility(View.VISIBLE);
			progressContainer.setVisibility(View.GONE);

			if (refreshLayout != null)
				refreshLayout.setRefreshing(false);
		}
	}

	/**
	 * Requests a single native ad to fill the header added in onCreateView, and is called only
	 * when that header exists. If the request fails, or the ad is in the "Personalization"
	 * category, the header is removed from the grid instead of being left empty.
	 */
	private void loadAdHeader() {
		// Create a StartApp nativeAd
		final StartAppNativeAd nativeAd = new StartAppNativeAd(getActivity());

		NativeAdPreferences nativeAdPrefs = new NativeAdPreferences();
		nativeAdPrefs.setAdsNumber(1);
		nativeAdPrefs.setTestMode(false);

		nativeAd.loadAd(nativeAdPrefs, new AdEventListener() {

			@Override
			public void onReceiveAd(Ad ad) {

				final NativeAdDetails details = nativeAd.getNativeAds().get(0);

				if (!details.getCategory().equals("Personalization")) {
					ImageLoader.getInstance().displayImage(details.getImageUrl(), (ImageView) adHeaderView.findViewById(R.id.app_list_item_icon));
					((TextView) adHeaderView.findViewById(R.id.app_list_item_title)).setText(details.getTitle());

					if (details.getRating() == 0) {
						adHeaderView.findViewById(R.id.rating).setVisibility(View.GONE);
					} else {
						((RatingBar) adHeaderView.findViewById(R.id.rating)).setRating(details.getRating());
						adHeaderView.findViewById(R.id.rating).setVisibility(View.VISIBLE);
					}

					// The impression is sent once, when the header is filled. Later clicks are
					// reported through the same details object.
					details.sendImpression(context);
					adHeaderView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							details.sendClick(context);
						}
					});
				} else {
					gridView.removeHeaderView(adHeaderView);
				}
			}

			@Override
			public void onFailedToReceiveAd(Ad ad) {
				gridView.removeHeaderView(adHeaderView);
			}
		});
		
	}

	/***
	 * Control methods
	 */
	public AppGridAdapter getAdapter() {
		return adapter;
	}

	/**
	 * Stores the owner's tap callback. The subclass factories call this right after constructing
	 * the fragment.
	 */
	public void setItemListener(OnAppClickListener listener) {
		itemListener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The context is captured once here and then used by the loader, the adapter and the
		// preference writes.
		context = getActivity();
		loadApps(appType);
		ImageLoaderConfig.initImageLoader(context);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

		// Requires the host activity to be a MainActivity. While its drawer is open, the search
		// menu is not inflated.
		if (!((MainActivity) getActivity()).isDrawerOpen()) {
			inflater.inflate(R.menu.menu_app_grid, menu);

			searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.menu_search));
			setupSearch(menu.findItem(R.id.menu_search));
		}
		
		// Called whatever the drawer state is, because AdMenuHelper does its own drawer check.
		AdMenuHelper.addMoreAppsMenuItem(getActivity(), menu);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_app_list, container, false);
		progressContainer = (RelativeLayout) result.findViewById(R.id.fragment_app_list_progress_container);
		gridView = (GridViewWithHeaderAndFooter) result.findViewById(R.id.grid);
		adapter = new AppGridAdapter(context);
		
		// Set ad header
		if (AppInfo.isUpgradeNeeded(context)) {
			adHeaderView = LayoutInflater.from(context).inflate(R.layout.ad_app_list, null);
			gridView.addHeaderView(adHeaderView);
		}
		
		// Set adapter
		gridView.setAdapter(adapter);
		
		AdapterView.OnItemClickListener listItemListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				// Dismiss info bar when an item is clicked
				InfoBarUtils.dismissInfoBar(getParentFragment(), "infobar_fragment_app_grid");
				
				String packageName = ((AppEntry) adapter.getItem(position)).getPackageName();
				// Without a listener, a tap only dismisses the info bar.
				if (itemListener != null) {
					itemListener.onAppClick(itemView, packageName);
				}
			}
		};
		AdapterView.OnItemLongClickListener listItemLongClickListener = new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View itemView, final int position, long id) {
				PopupMenu popupMenu = new PopupMenu(getActivity(), itemView);
				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

					@Override
					public boolean onMenuItemClick(MenuItem item) {
						if (item.getItemId() == R.id.menu_open) {
							// The entry is looked up from the position captured at long-press; the
							// grid has already taken the header cells off it.
							DeviceHelper.launchApp(getActivity(), ((AppEntry) adapter.getItem(position)).getPackageName());
						} else if (item.getItemId() == R.id.menu_uninstall) {
							DeviceHelper.uninstallApp(getActivity(), ((AppEntry) adapter.getItem(position)).getPackageName());
						} else if (item.getItemId() == R.id.menu_appinfo) {
							DeviceHelper.openAppSettings(getActivity(), ((AppEntry) adapter.getItem(position)).getPackageName());
						}
						return false;
					}
				});

				MenuInflater inflater = popupMenu.getMenuInflater();
				inflater.inflate(R.menu.menu_context, popupMenu.getMenu());
				popupMenu.show();
				
				// Returning true consumes the long-press, so the normal item click does not also
				// fire.
				return true;
			}
		};
		gridView.setOnItemClickListener(listItemListener);
		gridView.setOnItemLongClickListener(listItemLongClickListener);
		
		// Setup refresh layout
		setupRefresh(result);
		setHasOptionsMenu(true);

		// Show AD header
		if (AppInfo.isUpgradeNeeded(context))
			loadAdHeader();
		
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Starts the bulk toggle: it flips allChecked, hides the grid, shows an indeterminate
		// progress dialog, and runs the background task. onCheckAllDone later closes the dialog
		// and reloads the list.
		if (item.getItemId() == R.id.menu_uncheckall) {
			allChecked = !allChecked;
			showLoading(true);
			progressDialog = ProgressDialog.show(context, null, context.getString(R.string.dialog_checkall_text), true);
			new CheckAllTask().execute();
		}

		// Every item, the toggle included, is still passed on to the superclass.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The service state is read again on each resume, and the adapter is refreshed so cells
		// are enabled or greyed out to match it.
		adapter.setEnabled(ServiceUtils.isServiceEnabled(context));
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Requires a parent fragment that has a view, because the info bar is attached to that
		// view. The same key is dismissed on the first grid tap.
		InfoBarUtils.showInfoBar(getActivity(), "infobar_fragment_app_grid", getParentFragment().getView(), getString(R.string.message_applist_summary));
	}

	/**
	 * Callback for a grid tap; it receives the tapped cell view and the package name of that
	 * cell's entry.
	 */
	public interface OnAppClickListener {
		public void onAppClick(View view, String packageName);
	}
}
