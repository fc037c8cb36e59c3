/*
 * A sticky service that, while it exists, receives the system's minute tick through a
 * ClockTickReceiver registered on the application context. The static isRunning flag shows whether
 * it exists. START_STICKY asks the system to recreate it after its process is killed.
 */
package com.tallatix.widget;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

public class WidgetClockService extends Service {
	public static boolean isRunning = false;

	private BroadcastReceiver tickReceiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onCreate() {
		tickReceiver = new ClockTickReceiver(this);
		getApplicationContext().registerReceiver(tickReceiver,
				new IntentFilter(Intent.ACTION_TIME_TICK));
		isRunning = true;

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// Unregisters on the application context, the same context used for registration in
		// onCreate.
		getApplicationContext().unregisterReceiver(tickReceiver);
		isRunning = false;
		super.onDestroy();
	}

}
