// Stand-in for Google Analytics v3's EasyTracker (the analytics service is not used here): it only
// logs which screen starts and stops, and sends nothing.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	private static EasyTracker instance;
	private String current;

	public static EasyTracker getInstance(Context context) {
		if (instance == null)
			instance = new EasyTracker();
		return instance;
	}

	/**
	 * This stub sends nothing; EasyTracker may send a configured screen hit.
	 */
	public void activityStart(Activity activity) {
		current = activity.getClass().getSimpleName();
		Log.d("EasyTracker", "start " + current);
	}

	public void activityStop() {
		Log.d("EasyTracker", "stop " + current);
		current = null;
	}
}
