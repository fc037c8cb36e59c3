// Stand-in for the Pebble watch helper on PebbleKit (not served): the watch state is the one the
// Pebble app last announced with its connect/disconnect broadcasts (see PebbleConnectionReceiver).
package com.tallatix.pebble;

import android.content.Context;

public class PebbleHelper {

	static boolean connected;
	static String address;

	public static boolean isConnected(Context context) {
		return connected;
	}

	/** The connected watch's address, as the Pebble app announced it. */
	public static String getInfo(Context context) {
		return address == null ? "" : address;
	}
}
