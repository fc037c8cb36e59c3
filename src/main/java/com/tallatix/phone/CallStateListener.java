/*
 * Writes each telephony call-state change into CallState's static flag. Any state other than idle
 * sets the flag, so it always holds the latest report.
 */
package com.tallatix.phone;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Keeps CallState up to date: ringing and off-hook count as in a call.
 */
public class	CallStateListener extends PhoneStateListener {
	public		CallStateListener(Context context) {
	}

	@Override
	public void		onCallStateChanged(int state, String incomingNumber) {
		CallState.inCall = state != TelephonyManager.CALL_STATE_IDLE;
	}
}
