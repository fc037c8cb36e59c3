/*
 * Reads the ringer mode carried by each broadcast and sets the status bar's ringer icon from it.
 */
package com.tallatix.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.View;
import android.widget.ImageView;

import com.tallatix.DrawableIds;

/**
 * Shows the silent or vibrate icon when the ringer mode changes, and hides it in normal mode.
 */
class RingerModeReceiver extends BroadcastReceiver {
	private final ImageView ringerIcon;

	RingerModeReceiver(StatusBarView statusBar, ImageView ringerIcon) {
		this.ringerIcon = ringerIcon;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast without the extra is treated as normal mode, so the icon is hidden.
		switch (intent.getIntExtra(AudioManager.EXTRA_RINGER_MODE, AudioManager.RINGER_MODE_NORMAL)) {
			case AudioManager.RINGER_MODE_SILENT:
				ringerIcon.setImageResource(DrawableIds.ringerSilent);
				ringerIcon.setVisibility(View.VISIBLE);
				break;
			case AudioManager.RINGER_MODE_VIBRATE:
				ringerIcon.setImageResource(DrawableIds.ringerVibrate);
				ringerIcon.setVisibility(View.VISIBLE);
				break;
			// Normal mode and any value not listed above both end here and hide the icon.
			default:
				ringerIcon.setVisibility(View.GONE);
				break;
		}
	}
}
