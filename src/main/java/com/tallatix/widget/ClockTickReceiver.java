/*
 * BroadcastReceiver that answers every broadcast it gets with an explicit broadcast of
 * WidgetProvider.updateClockAction addressed to WidgetProvider; it does not look at the incoming
 * intent.
 */
package com.tallatix.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Passes each minute tick (TIME_TICK, registered by WidgetClockService) to WidgetProvider as a
 * clock update.
 */
public class ClockTickReceiver extends BroadcastReceiver {

	public ClockTickReceiver(WidgetClockService service) {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// setClass makes the broadcast explicit, so it goes only to WidgetProvider in this app.
		context.sendBroadcast(new Intent(WidgetProvider.updateClockAction).setClass(context, WidgetProvider.class));
	}
}
