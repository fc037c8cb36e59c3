// Stand-in for PebbleKit's connection receiver (not served): records the state the Pebble app
// broadcasts (com.getpebble.action.PEBBLE_CONNECTED / _DISCONNECTED, extra "address") for
// PebbleHelper, then tells the subclass.
package com.tallatix.pebble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PebbleConnectionReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		PebbleHelper.connected = "com.getpebble.action.PEBBLE_CONNECTED".equals(intent.getAction());
		PebbleHelper.address = PebbleHelper.connected ? intent.getStringExtra("address") : null;
		onConnectionChanged(context);
	}

	protected abstract void onConnectionChanged(Context context);
}
