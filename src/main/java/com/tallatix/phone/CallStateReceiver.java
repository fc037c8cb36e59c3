package com.tallatix.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class	CallStateReceiver extends BroadcastReceiver {
	@Override
	public void		onReceive(Context context, Intent intent) {
		TelephonyManager	telephony = 
				(TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Each broadcast registers a new CallStateListener, built on the receiving context, for
		// call-state changes.
		telephony.listen(new CallStateListener(context), PhoneStateListener.LISTEN_CALL_STATE);
	}

}
