/*
 * Fills a plain list with the labels of every activity that answers the HOME intent, except those
 * of this app, and keeps their package names in a parallel list. Tapping a row stores that row's
 * package and closes the screen.
 */
package com.tallatix.preference;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tallatix.LockscreenPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the installed home screens (other than this app's HomeBlockerActivity); the one picked is
 * stored as "homehelper_launcher", where HomeBlockerActivity forwards Home.
 */
public class HomeBlockerPreferenceActivity extends ListActivity {
	/**
	 * Kept in the same order as the adapter's labels, so one list position indexes both.
	 */
	private final List<String> launchers = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PackageManager pm = getPackageManager();
		List<CharSequence> labels = new ArrayList<CharSequence>();
		Intent home = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		for (ResolveInfo info : pm.queryIntentActivities(home, 0)) {
			// Compares package names, so every home activity of this app is left out.
			if (!info.activityInfo.packageName.equals(getPackageName())) {
				launchers.add(info.activityInfo.packageName);
				labels.add(info.loadLabel(pm));
			}
		}
		setListAdapter(new ArrayAdapter<CharSequence>(this, android.R.layout.simple_list_item_1, labels));
	}

	@Override
	protected void onListItemClick(ListView list, View view, int position, long id) {
		// Only the package name is stored, not the activity.
		LockscreenPrefs.putString(this, "homehelper_launcher", launchers.get(position));
		finish();
	}
}
