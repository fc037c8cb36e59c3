/*
 * Starts BackgroundService on every broadcast it receives, without looking at the intent action;
 * the log line records it as a device boot.
 */
package com.tallatix.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.BackgroundService;
import com.tallatix.util.LogUtils;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.logDebug("BootReceiver", "Device booted");

		context.startService(new Intent(context, BackgroundService.class));
	}

}
