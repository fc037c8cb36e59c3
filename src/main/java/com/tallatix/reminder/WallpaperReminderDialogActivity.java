/*
 * Reuses the reminder dialog unchanged and only adds window flags, so it shows over the lock
 * screen with the wallpaper behind it.
 */
package com.tallatix.reminder;

import android.os.Bundle;
import android.view.WindowManager;

/**
 * The reminder dialog for the lock screen: shown over it, on the wallpaper.
 */
public class WallpaperReminderDialogActivity extends TransparentReminderDialogActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The flags are added before super.onCreate, so the window already has them when the
		// dialog or the pickers are shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER);
		super.onCreate(savedInstanceState);
	}
}
