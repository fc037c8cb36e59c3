/*
 * Holds one launcher activity's label, package and class name, and builds the sorted list of them
 * from the package manager. loadLaunchers queries every MAIN/LAUNCHER activity, skips the ones in
 * this app's own package, and sorts the rest by label without regard to case.
 */
package com.tallatix.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * An entry of the older app lists: an app's launcher activity and its label.
 */
public class AppInfo {

	private final String title;
	private final String packageName;
	private final String className;

	public AppInfo(String title, String packageName, String className) {
		this.title = title;
		this.packageName = packageName;
		this.className = className;
	}

	public String getTitle() {
		return title;
	}

	public String getPackageName() {
		return packageName;
	}

	/** "package/class", as ComponentName.unflattenFromString reads it back. */
	public String getComponentName() {
		// For example, package com.example with class com.example.Main gives
		// "com.example/com.example.Main".
		return new ComponentName(packageName, className).flattenToString();
	}

	/** One entry per launcher activity of the other installed apps, by title. */
	public static List<AppInfo> loadLaunchers(Context context) {
		PackageManager pm = context.getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		List<AppInfo> apps = new ArrayList<AppInfo>();
		for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
			// Each activity of another app is kept, so an app with two launcher activities gives
			// two entries.
			if (!info.activityInfo.packageName.equals(context.getPackageName()))
				apps.add(new AppInfo(info.loadLabel(pm).toString(), info.activityInfo.packageName, info.activityInfo.name));
		}
		Collections.sort(apps, new Comparator<AppInfo>() {
			public int compare(AppInfo a, AppInfo b) {
				// Both labels are lower-cased with the default locale, so "apple" sorts before
				// "Banana". Equal labels keep their query order because Collections.sort is
				// stable.
				return a.title.toLowerCase(Locale.getDefault()).compareTo(b.title.toLowerCase(Locale.getDefault()));
			}
		});
		return apps;
	}
}
