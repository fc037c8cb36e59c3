/*
 * Reports whether the SIM is waiting for a PIN or PUK code. Absent, ready, unknown and every other
 * state return false.
 */
package com.tallatix.system;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.tallatix.util.LogUtils;

public class SimStateChecker {

	public static boolean isSimLocked(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = tm.getSimState();
		boolean result = false;
		if (simState == TelephonyManager.SIM_STATE_PIN_REQUIRED
				|| simState == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
			LogUtils.logDebug("Security", "SIM/PUK code entry required");
			result = true;
		}
		return result;
	}
	
}
