/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, one
 * helper for the drawable type and one for the string type.
 */
package com.tallatix.utils;

import android.content.Context;

/**
 * Resource ids looked up by name; 0 when there is none.
 */
public class ResourceUtils {

	public static int getDrawableId(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static int getStringId(Context context, String name) {
		return context.getResources().getIdentifier(name, "string", context.getPackageName());
	}
}
