package com.tallatix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class	CallStateReceiver extends BroadcastReceiver {
	private static CallStateListener	listener;

	@Override
	public void		onReceive(Context context, Intent intent) {
		TelephonyManager	telephony = 
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The first broadcast registers one CallStateListener, built on the application context,
		// for call-state changes; it then follows every call by itself.
		if (listener == null) {
			listener = new CallStateListener(context.getApplicationContext());
			telephony.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		}
	}

}
