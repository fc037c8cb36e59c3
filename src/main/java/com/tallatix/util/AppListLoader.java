/*
 * Scans the installed applications on a background AsyncTask, keeps those that match the type
 * filter, sorts them by label ignoring case and hands the list to the subclass's onAppsLoaded.
 * setType returns the loader, so it can be chained before load(); the task reads the type field
 * when it runs.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.tallatix.notification.AppEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Loads the installed apps off the UI thread, sorted by label. Type 0 lists user apps, 1 system
 * apps, 2 all apps. onAppsLoaded runs on the UI thread.
 */
public abstract class AppListLoader {

	private Context context;
	private int type = 0;

	public AppListLoader(Context context) {
		this.context = context;
	}

	public AppListLoader setType(int type) {
		this.type = type;
		return this;
	}

	public void load() {
		new AsyncTask<Void, Void, List<AppEntry>>() {

			@Override
			protected List<AppEntry> doInBackground(Void... params) {
				PackageManager pm = context.getPackageManager();
				List<AppEntry> apps = new ArrayList<AppEntry>();
				for (ApplicationInfo info : pm.getInstalledApplications(0)) {
					boolean system = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
					// Type 2 keeps every app. Otherwise an app is kept when (type == 1) matches
					// its system flag, so 1 keeps system apps, and 0 or any other value (3, for
					// example) keeps user apps.
					if (type == 2 || (type == 1) == system) {
						apps.add(new AppEntry(info.loadLabel(pm).toString(), info.packageName));
					}
				}
				Collections.sort(apps, new Comparator<AppEntry>() {
					public int compare(AppEntry a, AppEntry b) {
						// Both labels are lower-cased in the default locale before comparing, so
						// "apple" sorts before "Banana" instead of after it.
						return a.getLabel().toLowerCase(Locale.getDefault()).compareTo(b.getLabel().toLowerCase(Locale.getDefault()));
					}
				});
				return apps;
			}

			@Override
			protected void onPostExecute(List<AppEntry> apps) {
				onAppsLoaded(apps);
			}
		}.execute();
	}

	public abstract void onAppsLoaded(List<AppEntry> apps);
}
