/*
 * isTheme recognises theme packages by a name prefix. getThemeName looks up a bundled theme's
 * display name first, then an installed package's label, and otherwise falls back to the given
 * key.
 */
package com.tallatix.theme;

import android.content.Context;
import android.content.pm.PackageManager;

import com.tallatix.R;

/**
 * Themes are the bundled ones (R.array.themeArrayRes, named in R.array.themeNamesArrayRes) and
 * installed theme packages, named "<this app's package>.theme...".
 */
public class ThemeUtils {

	public static boolean isTheme(Context context, String packageName) {
		// This is a plain prefix check: for a package "p", both "p.theme.dark" and "p.themes"
		// pass.
		return packageName.startsWith(context.getPackageName() + ".theme");
	}

	public static String getThemeName(Context context, String theme) {
		String[] keys = context.getResources().getStringArray(R.array.themeArrayRes);
		String[] names = context.getResources().getStringArray(R.array.themeNamesArrayRes);
		for (int i = 0; i < keys.length; i++) {
			// The two arrays are read at the same index, so they must list the themes in the same
			// order.
			if (keys[i].equals(theme))
				return names[i];
		}
		PackageManager pm = context.getPackageManager();
		try {
			return pm.getApplicationLabel(pm.getApplicationInfo(theme, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// A key that is neither bundled nor installed is shown as it is.
			return theme;
		}
	}
}
