/*
 * Adds a "more apps" action to an options menu only when AppInfo.isUpgradeNeeded is true, and
 * skips it while a MainActivity's drawer is open; tapping the action starts
 * RecommendedAppsActivity.
 */
package com.tallatix.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.tallatix.AppInfo;
import com.tallatix.MainActivity;
import com.tallatix.R;

public class AdMenuHelper {

	public static void addMoreAppsMenuItem(final Activity activity, Menu menu) {
		if (AppInfo.isUpgradeNeeded(activity)) {
			// Only MainActivity hosts get the drawer check; any other activity gets the item
			// whenever the upgrade test passes.
			if (activity instanceof MainActivity)
				if (((MainActivity) activity).isDrawerOpen())
					return;
			
			MenuItem moreAppsMenuItem = menu.add(0, R.menu.menu_ad, 0, activity.getString(R.string.drawer_moreapps));
			moreAppsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			moreAppsMenuItem.setIcon(R.drawable.ic_shopping);
			moreAppsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
	
				@Override
				public boolean onMenuItemClick(MenuItem item) {
					Intent openMoreApps = new Intent(activity, RecommendedAppsActivity.class);
					activity.startActivity(openMoreApps);
					// Returning true marks the click as handled, so the menu does not pass it on
					// to onOptionsItemSelected.
					return true;
				}
	
			});
		}
	}
}
