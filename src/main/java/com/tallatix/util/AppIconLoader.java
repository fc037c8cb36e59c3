/*
 * One shared loader per process keeps a map from package name to icon. displayIcon shows a cached
 * icon at once. Otherwise it clears the view, loads the icon through DeviceHelper on a background
 * AsyncTask, caches the result on the UI thread, and shows it only if the view still wants that
 * package.
 */
package com.tallatix.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.tallatix.system.DeviceHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads app icons off the UI thread, through the chosen icon pack (DeviceHelper.loadAppIcon asks
 * IconPackUtils first), and keeps them until clearCache.
 */
public class AppIconLoader {

	private static AppIconLoader instance;

	private Context context;
	private Map<String, Drawable> cache = new HashMap<String, Drawable>();

	private AppIconLoader(Context context) {
		// The application context keeps the shared loader from holding on to an activity.
		this.context = context.getApplicationContext();
	}

	public static AppIconLoader getInstance(Context context) {
		if (instance == null)
			instance = new AppIconLoader(context);
		return instance;
	}

	public void displayIcon(final String packageName, final ImageView imageView) {
		// A recycled view may still wait for another icon: the tag tells which one it shows now.
		imageView.setTag(packageName);
		if (cache.containsKey(packageName)) {
			imageView.setImageDrawable(cache.get(packageName));
			return;
		}
		// The view is cleared so a recycled view does not keep showing the previous app's icon
		// while this one loads.
		imageView.setImageDrawable(null);
		new AsyncTask<Void, Void, Drawable>() {

			@Override
			protected Drawable doInBackground(Void... params) {
				return DeviceHelper.loadAppIcon(context, packageName);
			}

			@Override
			protected void onPostExecute(Drawable icon) {
				// The result is cached even when the view has moved on, so the next request for it
				// comes from the cache; a null result is cached as well.
				cache.put(packageName, icon);
				if (packageName.equals(imageView.getTag()))
					imageView.setImageDrawable(icon);
			}
		}.execute();
	}

	public void loadIcon(String packageName, ImageView imageView) {
		displayIcon(packageName, imageView);
	}

	public void clearCache() {
		// After this, every icon is loaded again through DeviceHelper.
		cache.clear();
	}
}
