/*
 * On each broadcast it receives, shows the status bar's wifi icon when the wifi network is
 * connected and removes it otherwise.
 */
package com.tallatix.lockscreen.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows the wifi icon while wifi is connected.
 */
class ConnectivityReceiver extends BroadcastReceiver {
	private final ImageView wifiIcon;

	ConnectivityReceiver(StatusBarView statusBar, ImageView wifiIcon) {
		this.wifiIcon = wifiIcon;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		NetworkInfo wifi = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// A null result, as on a device without wifi, hides the icon, and GONE also frees its
		// space in the bar.
		wifiIcon.setVisibility(wifi != null && wifi.isConnected() ? View.VISIBLE : View.GONE);
	}
}
