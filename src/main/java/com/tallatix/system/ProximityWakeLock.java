/*
 * Wakes the screen with a dim wake lock, first checking the proximity sensor so that a covered
 * phone stays dark. startProximityCheck samples the sensor for one second and calls
 * acquireFullWakeLock only when the last reading is above zero. With the pocket preference off or
 * no sensor, it wakes the screen at once. WakeLockClearReceiver releases each lock ten seconds
 * later, or release() does so earlier. The lock, the listener and the last reading are static and
 * shared by all callers.
 */
package com.tallatix.system;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.CountdownTimer;
import com.tallatix.util.LogUtils;

public class ProximityWakeLock {
	
	private static PowerManager.WakeLock wakeLock = null;
	private static SensorEventListener proximityListener;
	/**
	 * Last proximity reading. It is not reset between checks, so if no new event arrives within
	 * the sampling second, the previous reading decides.
	 */
	public static float proximityValue = 0;
	
	public static void releaseWakeLock() {
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		} else {
			LogUtils.logWarning("WakeLock", "Wakelock is null or isn't held");
		}
	}
		
	public static void startProximityCheck(final Context context) {
		if (!PreferenceHelper.getRawBoolean(context, "pref_display_pocket", true)
				|| !DeviceHelper.hasProximitySensor(context)) {
			acquireFullWakeLock(context);
		} else {
			final SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			// A non-null listener means a check is already sampling, and this call then does
			// nothing.
			if (proximityListener == null) {
				Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
				if (sensor != null) {
					proximityListener = new SensorEventListener() {
					public void onAccuracyChanged(Sensor sensor, int acc) {
					}
					
					public void onSensorChanged(SensorEvent event) {
						if (event.sensor.getType()==Sensor.TYPE_PROXIMITY){
							proximityValue = event.values[0];
							LogUtils.logDebug("WakeLock", "Proximity : " + event.values[0]);
						}
					}
					};
					sensorManager.registerListener(proximityListener, sensor, SensorManager.SENSOR_DELAY_UI);
					
					// Sample the proximity sensor for a second, then wake only if nothing covers it
					new CountdownTimer(1000) {

						@Override
						protected void onFinish() {
							if (proximityListener != null && sensorManager != null) {
								sensorManager.unregisterListener(proximityListener);
								proximityListener = null;
							}
							// For example, a reading of 5.0 wakes the screen, while 0.0 is treated
							// as covered and leaves it off.
							if (proximityValue > 0) acquireFullWakeLock(context);
						}
						
					}.start();
				} else {
					LogUtils.logWarning("WakeLock", "Proximity sensor not available on this device");
					com.crashlytics.android.Crashlytics.log("Proximity sensor not available on this device");
				}
			}
		}
	}

	public static void release() {
		releaseWakeLock();
	}

	@SuppressWarnings("deprecation")
	private static void acquireFullWakeLock(Context context) {
		LogUtils.logDebug("WakeLock", "Aquiring full wakelock");
		// Rechecks the same conditions, so a zero reading blocks the wake here too.
		if (proximityValue > 0 || !PreferenceHelper.getBoolean(context, "pref_display_pocket")
				|| !DeviceHelper.hasProximitySensor(context)) {
			// The old lock is released before the field is overwritten, so this class holds at
			// most one lock.
			if (wakeLock != null && wakeLock.isHeld()) {
				LogUtils.logWarning("WakeLock", "Trying to aquire wakelock already held");
				wakeLock.release();
			}
			PowerManager powerManager = (PowerManager)context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
					| PowerManager.ACQUIRE_CAUSES_WAKEUP, "Wake");
			// With reference counting, one release() balances one acquire().
			wakeLock.setReferenceCounted(true);
			wakeLock.acquire();
			// This replaces any pending clear alarm, including the keyguard's 30-second one,
			// because every alarm uses the same PendingIntent.
			WakeLockClearReceiver.scheduleAlarm(context, 10);
		}
	}

}
