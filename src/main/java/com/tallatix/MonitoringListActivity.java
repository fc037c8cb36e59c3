/*
 * Lists every launchable app in a grid with a check box that marks whether the app's notifications
 * are monitored, and runs the one-time dialogs, the upgrade banner and billing setup around it.
 * LoadItemsTask builds the list off the UI thread: it keeps one entry per package, drops
 * unmonitored apps when the filter is on, and sorts. Its onPostExecute then appends to items and
 * reapplies the adapter's current search text, which copies the matching entries into the list the
 * grid shows. The filter toggle and pull-to-refresh clear and reload everything. The sort toggle
 * re-sorts the loaded items. filterActive, sortActive, items and the adapter's query are shared
 * between the menu handlers, the tasks and the adapter.
 */
package com.tallatix;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.tallatix.info.LockerProTutorialActivity;
import com.tallatix.info.TutorialActivity;
import com.tallatix.model.AppInfo;
import com.tallatix.preference.AppActions;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.preference.SettingsPreferenceActivity;
import com.tallatix.store.BillingHelper;
import com.tallatix.store.RateHelper;
import com.tallatix.service.ServiceUtils;
import com.tallatix.system.ActivityHelper;
import com.tallatix.system.AlarmInfo;
import com.tallatix.system.DeviceHelper;
import com.tallatix.view.RateDialogHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The nested listeners and tasks are static and get the activity passed in explicitly, and they
 * reach its fields through that reference.
 */
public class MonitoringListActivity extends Activity {

	/**
	 * Points at this activity once onCreate has run and is null before that.
	 */
	Context context;

	ProgressBar progressBar;
	ProgressDialog progressDialog;

	AppListAdapter adapter;
	PackageManager packageManager;

	/**
	 * Set in onCreate, recomputed on every onResume and passed to the adapter, which greys the
	 * cells when it is false.
	 */
	boolean accessibilityEnabled = false;
	/**
	 * Read on the worker thread by LoadItemsTask, so a change only takes effect on the next load.
	 */
	boolean filterActive = false;
	/**
	 * Read by sortItems during both loading and re-sorting.
	 */
	boolean sortActive = false;

	/**
	 * The full loaded list before the search is applied, and the source that AppListAdapter.filter
	 * scans. It is created in onCreate before the first load starts.
	 */
	List<AppInfo> items;
	private SearchView searchView;
	PullToRefreshLayout pullToRefreshLayout;

	/**
	 * Static, so it counts onCreate calls across activity instances in the same process, but it
	 * starts again at 0 when the process is killed. For example, a stored 4 becomes 5 on the next
	 * creation, which reaches the limit, shows the rate dialog and resets to 0.
	 */
	private static int rateDialogCounter = 0;
	/**
	 * Counts creations while the banner flag is off, and each third one turns the banner flag back
	 * on. Like the rate counter, it lives only as long as the process.
	 */
	private static int upgradeBannerCounter = 0;
	/**
	 * Written in onCreateContextMenu and read in onContextItemSelected for the same long-press.
	 */
	String selectedPackage;

	/**
	 * The order of steps matters: items must exist before LoadItemsTask is started, and the
	 * adapter must be set before onResume runs, because onResume calls it unconditionally.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Set context
		context = this;

		// Add some extra config for ActionBar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// From API 14 the action bar shows only the logo on a custom background. Older
			// versions fall back to a plain window title.
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setDisplayUseLogoEnabled(true);
			getActionBar().setLogo(
					DrawableIds.logo);
			getActionBar().setBackgroundDrawable(context.getResources().getDrawable(DrawableIds.actionBarBackground));
		} else {
			setTitle(getString(
					StringIds.appName));
		}

		// Set current view to pull to refresh capable layout
		setContentView(LayoutIds.monitoringList);
		// Kept in a field so that hideLoading can end the pull indicator after any reload.
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(ViewIds.pullToRefresh);
		
		// Setup pull to refresh
		ActionBarPullToRefresh.from(this).allChildrenArePullable()
				.listener(new PullToRefreshListener(this))
				.setup(pullToRefreshLayout);

		// Display upgrade alert if needed
		if (ActivityHelper.isBillingVersion(context) && BillingHelper.ready && ActivityHelper.isUpgradeable(context)
				|| (!ActivityHelper.isBillingVersion(context) && ActivityHelper.isUpgradeable(context))) {
			// Show banner if needed
			if (PreferenceHelper.getBooleanOrFalse(context, "pref_flag_display_upgrade_banner")) {
				// Reached only when an upgrade is offered and, in the billing build, once
				// BillingHelper reports ready. The banner layout is inflated without a parent so
				// it can be attached to the window separately.
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				RelativeLayout view = (RelativeLayout) inflater.inflate(
						LayoutIds.upgradeBanner, null);

				RelativeLayout upgradeBanner = (RelativeLayout) view
						.findViewById(ViewIds.upgradeBanner);
				// A tap on the banner starts the purchase or opens the store, while the close icon
				// only hides the banner.
				upgradeBanner.setOnClickListener(new OnBannerClickListener(this, upgradeBanner));

				ImageView buttonClose = (ImageView) view
						.findViewById(ViewIds.upgradeBannerClose);
				buttonClose.setOnClickListener(
						new OnBannerCloseListener(this, upgradeBanner));

				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);

				// addContentView lays the banner over the existing content instead of replacing
				// the grid layout.
				getWindow().addContentView(view, params);
			} else {
				// Every third launch, set the flag that enables the banner
				if (++upgradeBannerCounter >= 3) {
					// Resetting the counter here makes the next three creations count from zero
					// again after the banner has been closed.
					upgradeBannerCounter = 0;
					PreferenceHelper.putBoolean(context,
							"pref_flag_display_upgrade_banner", true);
				}
			}
		}

		// Load in-app billing service
		if (ActivityHelper.isBillingVersion(context)) {
			// Once a purchase is recorded, billing setup is skipped entirely.
			if (!BillingHelper.purchased) {
				BillingHelper.setup(context);
			}
		} else {
			if (!ActivityHelper.isUnlocked(context)) {
				// Editions without billing that are not yet unlocked go through the rate check
				// instead.
				RateHelper.check((Context)this);
			}
		}

		com.tallatix.AppInfo.applyTaskDescription(this);

		// Launch tutorial activity on first launch
		if (!PreferenceHelper.getBooleanOrFalse(context, "pref_flag_first_launch")) {
			
			// Show Pro tutorial if necessary
			if (ActivityHelper.isLockerProUpgrade(context)) {
				// startActivity returns immediately, so the rest of onCreate still runs and the
				// first-launch flag is stored right after the tutorial has been queued.
				startActivity(new Intent(this, LockerProTutorialActivity.class));
			} else if (com.tallatix.AppInfo.isLockerPro(context)) {
				startActivity(new Intent(this, LockerProTutorialActivity.class));
			} else {
				startActivity(new Intent(this, TutorialActivity.class));
			}

			// Set flag
			PreferenceHelper.putBoolean(context, "pref_flag_first_launch", true);
		}

		// Progress bar shown while loading
		progressBar = (ProgressBar) findViewById(ViewIds.progressBar);

		// Get package manager
		packageManager = getApplicationContext().getPackageManager();

		// Check if accessibility setting enabled
		if (ServiceUtils.isServiceEnabled(context)) {
			// Only the true case is set here, because the field starts as false and onResume
			// recomputes it in both directions.
			accessibilityEnabled = true;
		}

		// Offer to uninstall the other package
		if (!ActivityHelper.isFullVersion(context)
				&& !ActivityHelper.isUpgradeable(context) && ActivityHelper.isOtherVersionInstalled(context)) {
			// The uninstall offer appears only in an edition that is neither full nor upgradeable
			// while the other edition's package is installed.
			Uri uri;
			Intent intent;
			
			// Prompt user for uninstall
			uri = Uri.parse("package:" + context.getString(StringIds.otherPackageName));
			
			// ACTION_DELETE with a "package:" URI asks the system to uninstall that package.
			// NEW_TASK lets it start outside this activity's task.
			intent = new Intent(Intent.ACTION_DELETE, uri);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Cancel only dismisses the dialog, while OK hands the prepared delete intent to
			// startActivity.
			AlertDialog deleteDialog = new AlertDialog.Builder(this)
					.create();
			
			deleteDialog.setTitle(context.getString(StringIds.uninstallTitle));
			deleteDialog.setMessage(context
					.getString(StringIds.uninstallMessage));
			deleteDialog.setButton(
					DialogInterface.BUTTON_NEGATIVE,
					context.getString(android.R.string.cancel), 
					new OnDeleteCancelListener(this, deleteDialog));
			deleteDialog.setButton(
					DialogInterface.BUTTON_POSITIVE,
					context.getString(android.R.string.ok),
					new OnDeleteOkListener(this, intent));
			deleteDialog.show();
		}

		// Display notification source dialog
		if (!PreferenceHelper.getBooleanOrFalse(context, "pref_flag_notification_source_dialog")) {
			// Ask user what notification source to use
			showSourceDialog();
			
			// Set flag
			SharedPreferences.Editor prefsEditor = com.tallatix.AppInfo.getPreferences(context).edit();
			// The flag is committed right after show(), so the source dialog appears once, whether
			// or not the user acts on it.
			prefsEditor.putBoolean("pref_flag_notification_source_dialog", true);
			prefsEditor.commit();
		}

		// Register in-app billing billingResultListener
		BillingHelper.setListener(new OnBillingResultListener(this));

		// Launch the background service
		BackgroundService.start(context);

		// Initialize the grid view
		adapter = new AppListAdapter(this, this);
		// Registering the grid for a context menu is what makes a long-press call
		// onCreateContextMenu.
		GridView gridView = (GridView) findViewById(ViewIds.appGrid);
		gridView.setAdapter(adapter);
		registerForContextMenu(gridView);

		// Initialize list items
		items = new ArrayList<AppInfo>();

		// Load in the list items
		new LoadItemsTask(this).execute();

		// Display rate dialog
		if (!PreferenceHelper.getBooleanOrFalse(context, "pref_flag_rate_dialog")) {
			// Counting stops for good once the rate flag is stored. Until then, every fifth
			// creation in a process shows the dialog.
			if (++rateDialogCounter >= 5) {
				rateDialogCounter = 0;
				RateDialogHelper.showRateDialog(this);
			}
		}
	}

	/**
	 * Clears both the full list and the shown subset. The adapter keeps its search text, so the
	 * next load applies the same search again.
	 */
	final void resetList() {
		items.clear();
		adapter.clearItems();
	}

	/**
	 * INVISIBLE hides the grid but keeps its space, so the layout does not jump when it comes
	 * back.
	 */
	final void showLoading() {
		// Clear out current content
		findViewById(ViewIds.appGrid).setVisibility(View.INVISIBLE);

		// Show loading message and progress bar
		findViewById(ViewIds.loadingMessage).setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Static because the tasks call it with their own activity reference. setRefreshComplete is
	 * needed because the pull indicator stays up until something ends it.
	 */
	static void hideLoading(MonitoringListActivity activity) {
		// Show the content again and hide the loading message and progress bar
		activity.findViewById(ViewIds.appGrid).setVisibility(View.VISIBLE);
		activity.findViewById(ViewIds.loadingMessage).setVisibility(View.INVISIBLE);
		activity.progressBar.setVisibility(View.INVISIBLE);
		if (activity.pullToRefreshLayout != null) {
			activity.pullToRefreshLayout.setRefreshComplete();
		}
	}
	
	/**
	 * Runs before each display of the menu. Clearing and inflating again lets each display reflect
	 * the current filter, sort and upgrade state.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		getMenuInflater().inflate(ResourceMenus.monitoringList, menu);

		// Remove upgrade item if no upgrade is available
		if (!ActivityHelper.isUpgradeable(context)) {
			// The upgrade entry is removed whenever no upgrade is offered.
			menu.removeItem(ViewIds.menuUpgrade);
		}

		// Set filter checkbox meny item
		if (filterActive) {
			// Only the active state is applied here. The inactive state is whatever the freshly
			// inflated menu holds.
			menu.findItem(ViewIds.menuFilter).setChecked(true);
		}

		// Set sort toggle menu item
		if (sortActive) {
			// The sort entry's title depends on the current sort state, with one string for active
			// and one for inactive.
			menu.findItem(ViewIds.menuSort).setTitle(
					getString(StringIds.sortActiveTitle));
		} else {
			menu.findItem(ViewIds.menuSort).setTitle(
					getString(StringIds.sortInactiveTitle));
		}

		// Setup search menu item if possible
		MenuItem searchItem = menu.findItem(ViewIds.menuSearch);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// The SearchView is the search item's action view. It gets a new query listener each
			// time the menu is prepared.
			searchView = (SearchView) searchItem.getActionView();
			searchView.setIconifiedByDefault(true);
			searchItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM
					| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			searchView.setOnQueryTextListener(new OnSearchListener(this));
		} else {
			// Below API 14 the search entry is removed, because that path does not set up a
			// SearchView.
			menu.removeItem(ViewIds.menuSearch);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Runs on every return to the screen, so checks that depend on system settings are repeated
	 * here.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		// Display pro purchased dialog
		if (ActivityHelper.isBillingVersion(context) && BillingHelper.purchased
				&& !PreferenceHelper.getBooleanOrFalse(context, "pref_flag_pro_purchased_dialog")) {
			// The flag is stored before the dialog is shown, so recreating the activity after a
			// purchase shows the dialog only once.
			PreferenceHelper.putBoolean(context, "pref_flag_pro_purchased_dialog", true);

			// Display dialog if necessary
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			alertDialogBuilder
					.setMessage(getString(StringIds.proPurchasedMessage))
					.setTitle(getString(StringIds.proPurchasedTitle))
					.setIcon(DrawableIds.proIcon)
					.setCancelable(true)
					.setPositiveButton(
							context.getString(android.R.string.ok),
							new OnUpgradeOkListener(this));
			AlertDialog alertDialog = alertDialogBuilder.create();

			alertDialog.show();
		}

		// Set title (has been removed in onCreate)

		if (ActivityHelper.hidesTitle(context)
				|| com.tallatix.AppInfo.isLockerPro(context)) {
			// The title is hidden when ActivityHelper.hidesTitle or AppInfo.isLockerPro is true.
			// Otherwise the app name is set as the title.
			getActionBar().setDisplayShowTitleEnabled(false);
		} else {
			setTitle(getString(StringIds.appName));
		}

		// The rate dialog is shown only for an unlockable edition that is still locked and has a
		// rate request pending in RateHelper.
		if (ActivityHelper.isUnlockableVersion(context) && RateHelper.pending
				&& !ActivityHelper.isUnlocked(context)) {
			RateHelper.showDialog(this);
		}

		// Check if accessibility setting enabled
		if (ServiceUtils.isServiceEnabled(context)) {
			// Recomputed here because the service may have been switched on or off in system
			// settings while the user was away.
			accessibilityEnabled = true;
		} else {
			accessibilityEnabled = false;
		}

		// Update the list adapter
		adapter.setAccessibilityEnabled(accessibilityEnabled);
		// Redraws every visible cell, so the alpha in getView follows the new state.
		adapter.notifyDataSetChanged();

		// Display talkback dialog if necessary
		boolean firstLaunch = PreferenceHelper.getBooleanOrFalse(context, "pref_flag_first_launch");
		boolean talkbackWarningShown = PreferenceHelper.getBooleanOrFalse(context, "pref_flag_talkback_dialog");

		// Shown at most once, because the flag is set right after show(). onCreate has already
		// set the first-launch flag, so the dialog can show from the very first start.
		if (firstLaunch && !talkbackWarningShown && AlarmInfo.isTalkBackActive(context)) {

			// Create dialog
			AlertDialog talkbackDialog = new AlertDialog.Builder(this).create();
			talkbackDialog.setTitle(context.getString(
					StringIds.talkbackTitle));
			talkbackDialog.setMessage(context.getString(
					StringIds.talkbackMessage));
			talkbackDialog.setButton(DialogInterface.BUTTON_POSITIVE,
					context.getString(android.R.string.ok),
					new OnTalkbackOkListener(this, talkbackDialog));
			talkbackDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
					context.getString(android.R.string.cancel),
					new OnTalkbackCancelListener(this, talkbackDialog));
			talkbackDialog.show();

			// Set flag
			PreferenceHelper.putBoolean(context, "pref_flag_talkback_dialog", true);
		}

		// Display multiple accessibility warning
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// Only below API 18, and only once, a warning is shown when more than one
			// accessibility service is enabled.
			if (!PreferenceHelper.getBooleanOrFalse(context, "pref_flag_multiple_accessibility_dialog")) {
				if (ServiceUtils.getEnabledAccessibilityServices(context).size() > 1) {

					// Show the dialog
					AlertDialog multipleAccessibilityDialog = 
							new AlertDialog.Builder(this).create();
					multipleAccessibilityDialog.setTitle(context.getString(
							StringIds.multipleAccessibilityTitle));
					multipleAccessibilityDialog
							.setMessage(context.getString(StringIds.multipleAccessibilityMessage));
					multipleAccessibilityDialog.setButton(
							DialogInterface.BUTTON_POSITIVE,
							context.getString(android.R.string.ok),
							new OnAccessibilityOkListener(this, multipleAccessibilityDialog));
					multipleAccessibilityDialog.show();

					// Set flag
					PreferenceHelper.putBoolean(context, "pref_flag_multiple_accessibility_dialog", true);
				}
			}
		}
	}

	/**
	 * BillingHelper gets the first chance at each result. Only results it does not claim are
	 * passed on to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!BillingHelper.handleActivityResult(requestCode, resultCode, data))
			super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The grid is an AdapterView, so the menu info carries the pressed position. That position
		// indexes the searched list, not items.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		menu.setHeaderTitle(((AppInfo) adapter.getItem(info.position)).getTitle());

		// Stored so that the selection handler knows which app the menu was opened for.
		selectedPackage = ((AppInfo) adapter.getItem(info.position)).getPackageName();

		// No app settings entry for sms and missedcalls
		if (!selectedPackage.equals("sms") && !selectedPackage.equals("missedcalls")) {
			// Item ids 1 and 3 must match the cases in onContextItemSelected. The "sms" and
			// "missedcalls" entries get only the reset item.
			menu.add(0, 1, 0, context.getString(StringIds.contextAppSettings));
		}

		menu.add(0, 3, 0, context.getString(StringIds.contextReset));
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 1:
			// Open the system app settings
			Intent intent = new Intent();
			// Opens the system details screen for the package that was long-pressed.
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", selectedPackage, null));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
			break;
		case 3:
			// Drops the app's own settings, kept as "<package>:<key>"
			SharedPreferences prefs = com.tallatix.AppInfo.getPreferences(context);
			SharedPreferences.Editor editor = prefs.edit();
			// The loop iterates over the map from getAll while removing through the editor, so the
			// map is not changed during the loop. The colon matters: for "com.a", the key
			// "com.a:pref_spec_enabled" is removed but "com.ab:pref_spec_enabled" is not.
			for (String key : prefs.getAll().keySet()) {
				if (key.startsWith(selectedPackage + ":"))
					editor.remove(key);
			}
			// The commit happens before the refresh, so the check boxes re-read the settings after
			// the removals.
			editor.commit();
			Toast.makeText(context, context.getString(StringIds.resetDone),
					Toast.LENGTH_LONG).show();
			adapter.notifyDataSetChanged();
			break;
		}
		// Every context item is reported as handled, including ids not listed in the switch.
		return true;
	}

	/**
	 * Shows a dialog that explains how to turn on the notification source. Its OK button opens the
	 * related system screen, and its other button closes the dialog.
	 */
	final void showSourceDialog() {
		AlertDialog sourceDialog = new AlertDialog.Builder(this).create();

		sourceDialog.setTitle(context.getString(StringIds.sourceTitle));
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// On API 18 and above, the title and message are set a second time, and this later
			// value is the one displayed.
			sourceDialog.setTitle(context.getString(
					StringIds.sourceTitleApi18));
		}
		
		// The message string takes the app name as its format argument.
		sourceDialog.setMessage(getString(StringIds.sourceMessage, getString(StringIds.appName)));

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
			sourceDialog.setMessage(context.getString(StringIds.sourceMessageApi18, getString(StringIds.appName)));
		}
		
		sourceDialog.setButton(DialogInterface.BUTTON_POSITIVE,
				context.getString(StringIds.sourcePositive),
				new OnSourceOkListener(this));
		
		sourceDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
				context.getString(StringIds.sourceNegative),
				new OnSourceCancelListener(this, sourceDialog));
		sourceDialog.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (item.getItemId() == android.R.id.home) {
			// Home is not handled here
		} else if (item.getItemId() == ViewIds.menuSettings) {
			// Launch settings activity
			Intent settingsIntent = new Intent(getApplicationContext(),
					SettingsPreferenceActivity.class);
			// Started through the application context, so FLAG_ACTIVITY_NEW_TASK is added as well.
			// The other flags keep the settings screen out of history and recents.
			settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(settingsIntent);
		} else if (item.getItemId() == ViewIds.menuUpgrade) {
			// Start the purchase or open the upgrade page
			if (ActivityHelper.isBillingVersion(context)) {
				// The billing build buys in-app. Other builds open the store page of the upgrade
				// package.
				BillingHelper.purchase(this);
			} else {
				String lockerMarketURL = AppActions.getMarketUrl(
						context,
						context.getString(
								StringIds.upgradePackageName));
				Intent marketIntent = new Intent(Intent.ACTION_VIEW);
				marketIntent.setData(Uri.parse(lockerMarketURL));
				marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(marketIntent);
			}
		} else if (item.getItemId() == ViewIds.menuFilter) {
			// Toggle filtered list
			if (filterActive) {
				// The filter is applied inside LoadItemsTask, so toggling it requires a full
				// reload rather than a re-sort.
				filterActive = false;
			} else {
				filterActive = true;
			}
			resetList();

			// Show progress bar and message
			this.showLoading();
			new LoadItemsTask(this).execute();
		} else if (item.getItemId() == ViewIds.menuSort) {
			// Toggle sort order
			if (!sortActive) {
				sortActive = true;
			} else {
				sortActive = false;
			}

			// Show progress bar and message
			this.showLoading();

			// An indeterminate dialog covers the screen until ToggleSortTask.onPostExecute
			// dismisses it, and that method relies on this field being set first.
			progressDialog = ProgressDialog.show(context, null,
					context.getString(StringIds.pleaseWait), true);

			new ToggleSortTask(this).execute();
		}
		// Each handled item also falls through to the default handling.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the listener stops billing results from reaching this destroyed instance.
		BillingHelper.setListener(null);
		// Drops the cached icon drawables along with the activity.
		adapter.getIconCache().clear();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// activityStart here is paired with activityStop in onStop.
		EasyTracker.getInstance(this).activityStart(this);

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop();
	}

	/** Starts the purchase, or opens the store page of the full app. */
	static class OnBannerClickListener implements View.OnClickListener {
		private final MonitoringListActivity activity;

		OnBannerClickListener(MonitoringListActivity activity, RelativeLayout banner) {
			this.activity = activity;
		}

		/**
		 * Takes the same two paths as the upgrade menu entry: an in-app purchase or the store
		 * page.
		 */
		public void onClick(View v) {
			if (ActivityHelper.isBillingVersion(activity)) {
				BillingHelper.purchase(activity);
			} else {
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(AppActions.getMarketUrl(activity,
						activity.getString(StringIds.upgradePackageName))));
				market.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(market);
			}
		}
	}

	/** Hides the banner; it comes back after three more launches. */
	static class OnBannerCloseListener implements View.OnClickListener {
		private final MonitoringListActivity activity;
		private final RelativeLayout banner;

		OnBannerCloseListener(MonitoringListActivity activity, RelativeLayout banner) {
			this.activity = activity;
			this.banner = banner;
		}

		public void onClick(View v) {
			// GONE removes the banner from the layout. The stored false lets onCreate start
			// counting launches toward showing it again.
			banner.setVisibility(View.GONE);
			PreferenceHelper.putBoolean(activity, "pref_flag_display_upgrade_banner", false);
		}
	}

	/**
	 * Base for buttons that only close their dialog, using the dialog handed in by the framework.
	 * The subclasses below add nothing to this behaviour.
	 */
	static class DismissListener implements DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class OnDeleteCancelListener extends DismissListener {
		OnDeleteCancelListener(MonitoringListActivity activity, AlertDialog dialog) {
		}
	}

	static class OnUpgradeOkListener extends DismissListener {
		OnUpgradeOkListener(MonitoringListActivity activity) {
		}
	}

	static class OnTalkbackCancelListener extends DismissListener {
		OnTalkbackCancelListener(MonitoringListActivity activity, AlertDialog dialog) {
		}
	}

	static class OnAccessibilityOkListener extends DismissListener {
		OnAccessibilityOkListener(MonitoringListActivity activity, AlertDialog dialog) {
		}
	}

	static class OnSourceCancelListener extends DismissListener {
		OnSourceCancelListener(MonitoringListActivity activity, AlertDialog dialog) {
		}
	}

	/** Starts the uninstall of the other edition. */
	static class OnDeleteOkListener implements DialogInterface.OnClickListener {
		private final MonitoringListActivity activity;
		private final Intent intent;

		OnDeleteOkListener(MonitoringListActivity activity, Intent intent) {
			this.activity = activity;
			this.intent = intent;
		}

		public void onClick(DialogInterface dialog, int which) {
			// The intent is the prepared ACTION_DELETE request, which already carries
			// FLAG_ACTIVITY_NEW_TASK.
			activity.startActivity(intent);
		}
	}

	/** Opens the accessibility settings, where TalkBack can be turned off. */
	static class OnTalkbackOkListener implements DialogInterface.OnClickListener {
		private final MonitoringListActivity activity;

		OnTalkbackOkListener(MonitoringListActivity activity, AlertDialog dialog) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Opens the system accessibility settings.
			activity.startActivity(new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS));
		}
	}

	/** Opens the system screen where the notification source is turned on. */
	static class OnSourceOkListener implements DialogInterface.OnClickListener {
		private final MonitoringListActivity activity;

		OnSourceOkListener(MonitoringListActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// AppActions decides which system screen is opened.
			AppActions.openNotificationSettings(activity);
		}
	}

	/** A finished purchase shows the screen again, with its "pro purchased" dialog. */
	static class OnBillingResultListener implements BillingHelper.BillingListener {
		private final MonitoringListActivity activity;

		OnBillingResultListener(MonitoringListActivity activity) {
			this.activity = activity;
		}

		public void onBillingResult(boolean purchased) {
			// A result of false leaves the screen unchanged.
			if (purchased)
				activity.recreate();
		}
	}

	/** Pulling the grid down loads the apps again. */
	static class PullToRefreshListener implements OnRefreshListener {
		private final MonitoringListActivity activity;

		PullToRefreshListener(MonitoringListActivity activity) {
			this.activity = activity;
		}

		/**
		 * Unlike the menu toggles, a pull does not hide the grid. hideLoading ends the pull
		 * indicator once the load finishes.
		 */
		public void onRefreshStarted(View view) {
			activity.resetList();
			new LoadItemsTask(activity).execute();
		}
	}

	static class OnSearchListener implements SearchView.OnQueryTextListener {
		private final MonitoringListActivity activity;

		OnSearchListener(MonitoringListActivity activity) {
			this.activity = activity;
		}

		public boolean onQueryTextChange(String query) {
			// Each change filters the full items list again. Returning true marks the query as
			// handled.
			activity.adapter.filter(query);
			return true;
		}

		public boolean onQueryTextSubmit(String query) {
			activity.adapter.filter(query);
			return true;
		}
	}

	/**
	 * The activity's items whose title holds the search text. The check box of an app is its
	 * "pref_spec_enabled" setting: whether its notifications are shown.
	 */
	static class AppListAdapter extends BaseAdapter {
		private final Context context;
		private final MonitoringListActivity activity;
		/**
		 * The entries of activity.items whose titles contain query, kept in the same order. All
		 * positions used by the grid refer to this list.
		 */
		private final List<AppInfo> shown = new ArrayList<AppInfo>();
		/**
		 * Keyed by package name. Filled on first display in getView and emptied in onDestroy.
		 */
		private final Map<String, Drawable> iconCache = new HashMap<String, Drawable>();
		private boolean accessibilityEnabled;
		/**
		 * Stored in lower case. An empty query matches every title, because contains("") is always
		 * true.
		 */
		private String query = "";

		AppListAdapter(Context context, MonitoringListActivity activity) {
			this.context = context;
			this.activity = activity;
		}

		/**
		 * Leaves query as it is, so the next filter call after a reload keeps the search.
		 */
		final void clearItems() {
			shown.clear();
			notifyDataSetChanged();
		}

		final void setAccessibilityEnabled(boolean enabled) {
			accessibilityEnabled = enabled;
		}

		final Map<String, Drawable> getIconCache() {
			return iconCache;
		}

		final void filter(String text) {
			// The query and each title are lowered with the same default locale. For example, "Ma"
			// matches the title "Mail".
			query = text.toLowerCase(Locale.getDefault());
			shown.clear();
			// Reads activity.items on the UI thread, which is the thread that fills it in
			// onPostExecute.
			for (AppInfo app : activity.items) {
				if (app.getTitle().toLowerCase(Locale.getDefault()).contains(query))
					shown.add(app);
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			return shown.size();
		}

		public Object getItem(int position) {
			return shown.get(position);
		}

		/**
		 * The position doubles as the id, so ids change whenever the search changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup parent) {
			// A recycled cell is reused as it is, and only a missing cell is inflated.
			if (view == null)
				view = LayoutInflater.from(context).inflate(R.layout.view_old_app_item, parent, false);
			final AppInfo app = shown.get(position);
			// Each package's icon is loaded at most once and then served from the cache.
			if (!iconCache.containsKey(app.getPackageName()))
				iconCache.put(app.getPackageName(), DeviceHelper.loadAppIcon(context, app.getPackageName()));
			((ImageView) view.findViewById(R.id.icon)).setImageDrawable(iconCache.get(app.getPackageName()));
			((TextView) view.findViewById(R.id.title)).setText(app.getTitle());
			final CheckBox check = (CheckBox) view.findViewById(R.id.check);
			check.setChecked(PreferenceHelper.getScopedBoolean(context, app.getPackageName(), "pref_spec_enabled"));
			// A new listener is set on each bind, because a recycled cell may have shown another
			// app. When it fires, isChecked already holds the toggled value.
			check.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PreferenceHelper.putScopedBoolean(context, app.getPackageName(), "pref_spec_enabled", check.isChecked());
				}
			});
			// Greyed while the notification source is off: nothing is shown then.
			view.setAlpha(accessibilityEnabled ? 1f : 0.5f);
			return view;
		}
	}

	/** With the sort on, monitored apps come first; otherwise the title order stays. */
	static void sortItems(final MonitoringListActivity activity, List<AppInfo> apps) {
		// With the sort off, apps are left unchanged: launcher order for a fresh load, and title
		// order after ToggleSortTask.
		if (!activity.sortActive)
			return;
		Collections.sort(apps, new Comparator<AppInfo>() {
			public int compare(AppInfo a, AppInfo b) {
				boolean aOn = PreferenceHelper.getScopedBoolean(activity, a.getPackageName(), "pref_spec_enabled");
				boolean bOn = PreferenceHelper.getScopedBoolean(activity, b.getPackageName(), "pref_spec_enabled");
				// Monitored apps sort before unmonitored ones. Within each group, titles compare
				// without regard to case, so "apple" comes before "Banana".
				return aOn == bOn ? a.getTitle().compareToIgnoreCase(b.getTitle()) : (aOn ? -1 : 1);
			}
		});
	}

	/** One entry per installed app; with the filter on, only the monitored ones. */
	static class LoadItemsTask extends AsyncTask<Void, Void, List<AppInfo>> {
		private final MonitoringListActivity activity;

		LoadItemsTask(MonitoringListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			List<AppInfo> apps = new ArrayList<AppInfo>();
			Set<String> packages = new HashSet<String>();
			// Set.add returns false for a repeated package, so only its first launcher entry is
			// considered. The package is recorded before the filter test, so later entries stay
			// out even when the first was filtered.
			for (AppInfo app : AppInfo.loadLaunchers(activity)) {
				if (packages.add(app.getPackageName()) && (!activity.filterActive
						|| PreferenceHelper.getScopedBoolean(activity, app.getPackageName(), "pref_spec_enabled")))
					apps.add(app);
			}
			// Runs on the worker thread and reads each app's setting there.
			sortItems(activity, apps);
			return apps;
		}

		@Override
		protected void onPostExecute(List<AppInfo> apps) {
			// addAll appends, so callers must clear items first. onCreate starts with an empty
			// list and resetList clears it before each reload.
			activity.items.addAll(apps);
			// Reapplies the current search, so the grid shows only matches for the loaded apps.
			activity.adapter.filter(activity.adapter.query);
			hideLoading(activity);
		}
	}

	static class ToggleSortTask extends AsyncTask<Void, Void, List<AppInfo>> {
		private final MonitoringListActivity activity;

		ToggleSortTask(MonitoringListActivity activity) {
			this.activity = activity;
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			// Sorts a copy. items itself is replaced only in onPostExecute on the UI thread.
			List<AppInfo> apps = new ArrayList<AppInfo>(activity.items);
			// The title sort restores title order when the sort is switched off, because sortItems
			// then returns at once. With the sort on, sortItems sorts again using title as the
			// tie-break.
			Collections.sort(apps, new Comparator<AppInfo>() {
				public int compare(AppInfo a, AppInfo b) {
					return a.getTitle().compareToIgnoreCase(b.getTitle());
				}
			});
			sortItems(activity, apps);
			return apps;
		}

		@Override
		protected void onPostExecute(List<AppInfo> apps) {
			activity.items.clear();
			activity.items.addAll(apps);
			activity.adapter.filter(activity.adapter.query);
			// progressDialog was assigned in onOptionsItemSelected before this task started.
			activity.progressDialog.dismiss();
			hideLoading(activity);
		}
	}
}
