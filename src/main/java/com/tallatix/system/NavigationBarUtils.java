/*
 * Infers an on-screen bar from missing hardware keys: true only when there is neither a permanent
 * menu key nor a back key, so a device with either one reports false.
 */
package com.tallatix.system;

import android.content.Context;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;

/**
 * Whether the device shows an on-screen navigation bar (no hardware menu or back key).
 */
public class NavigationBarUtils {

	public static boolean hasNavigationBar(Context context) {
		return !ViewConfiguration.get(context).hasPermanentMenuKey()
				&& !KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
	}
}
