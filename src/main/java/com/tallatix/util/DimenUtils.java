/*
 * Converts dimension strings, and the height of the system status bar, to whole pixels using the
 * framework's TypedValue and Resources lookups.
 */
package com.tallatix.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DimenUtils {

	/**
	 * UNITS and TYPES are parallel arrays: the suffix found at index i selects the TypedValue unit
	 * at the same index, and "dip" and "dp" both map to density pixels.
	 */
	private static final String[] UNITS = {"px", "dip", "dp", "sp", "pt", "in", "mm"};
	private static final int[] TYPES = {TypedValue.COMPLEX_UNIT_PX, TypedValue.COMPLEX_UNIT_DIP,
			TypedValue.COMPLEX_UNIT_DIP, TypedValue.COMPLEX_UNIT_SP, TypedValue.COMPLEX_UNIT_PT,
			TypedValue.COMPLEX_UNIT_IN, TypedValue.COMPLEX_UNIT_MM};

	/**
	 * Parses a dimension such as "8dp" or "2px" into pixels. Throws NumberFormatException for
	 * anything else.
	 */
	public static int parseDimension(String value, DisplayMetrics metrics) {
		String text = value.trim();
		for (int i = 0; i < UNITS.length; i++) {
			if (text.endsWith(UNITS[i])) {
				// The unit is cut off and the rest trimmed, so "8 dp" parses as 8. A bare "dp"
				// leaves an empty number, and Float.parseFloat throws NumberFormatException.
				float number = Float.parseFloat(text.substring(0, text.length() - UNITS[i].length()).trim());
				// applyDimension returns a float and the cast truncates it: 1.5dp at density 1.5
				// is 2.25 px, returned as 2.
				return (int) TypedValue.applyDimension(TYPES[i], number, metrics);
			}
		}
		throw new NumberFormatException("Unknown dimension : " + value);
	}

	/**
	 * Height of the ticker banner: the height of the system status bar it covers.
	 */
	public static int getBannerHeight(Context context) {
		// The framework's own status_bar_height dimen is looked up by name. If the platform had
		// none, the id would be 0 and getDimensionPixelSize would throw
		// Resources.NotFoundException.
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return context.getResources().getDimensionPixelSize(id);
	}
}
