/*
 * Battery broadcast receiver for the lock screen status bar. It scales the reported level to a
 * 0-100 percentage, sets that as the battery icon's drawable level, and shows or hides the
 * percentage text according to its preference.
 */
package com.tallatix.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatix.LockscreenPrefs;
import com.tallatix.ViewIds;

/**
 * Shows the battery level (icon level 0-100, and the percentage when its setting is on) in the
 * status bar.
 */
class BatteryReceiver extends BroadcastReceiver {
	private final StatusBarView statusBar;

	BatteryReceiver(StatusBarView statusBar) {
		this.statusBar = statusBar;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing scale counts as 100, and a zero or negative scale is replaced by 100 before
		// dividing, so the division can never be by zero.
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		// Integer arithmetic truncates: level 37 on scale 50 gives 74, and 2 on scale 3 gives 66.
		// The multiplication is done first, so precision is not lost to an early division.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / (scale > 0 ? scale : 100);
		((ImageView) statusBar.findViewById(ViewIds.batteryIcon)).setImageLevel(level);
		TextView percentage = (TextView) statusBar.findViewById(ViewIds.batteryText);
		// The text is removed with GONE rather than hidden, so it takes up no space in the status
		// bar.
		if (LockscreenPrefs.getBoolean(context, "pref_lockscreen_statusbar_icon_battery_percentage")) {
			percentage.setText(level + "%");
			percentage.setVisibility(View.VISIBLE);
		} else {
			percentage.setVisibility(View.GONE);
		}
	}
}
