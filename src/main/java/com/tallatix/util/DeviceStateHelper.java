/*
 * Static queries on system services that answer whether a call is active, whether the ringer is
 * silent and whether the keyguard is locked. Each call asks the service afresh; nothing is cached.
 */
package com.tallatix.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

public class DeviceStateHelper {

	public static boolean isInCall(Context context) {
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Any state other than idle counts, so both a ringing call and an off-hook call give true.
		// A device that returns no telephony service gives false.
		return telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE;
	}

	/**
	 * The ringer is set to silent.
	 */
	public static boolean isSilent(Context context) {
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode is a different ringer mode from RINGER_MODE_SILENT, so it gives false here.
		return audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT;
	}

	/**
	 * The device is held away from the user's sight, as during a call.
	 */
	public static boolean isDeviceInactive(Context context) {
		return isInCall(context);
	}

	public static boolean isDeviceLocked(Context context) {
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		return keyguardManager.isKeyguardLocked();
	}
}
