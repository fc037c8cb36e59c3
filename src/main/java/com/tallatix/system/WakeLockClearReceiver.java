/*
 * Alarm-driven cleanup of the locks taken by ProximityWakeLock and KeyguardHelper. scheduleAlarm
 * sets a wake-up alarm whose broadcast reaches onReceive, which re-enables the keyguard and
 * releases the wake lock. releaseAllLocks can also be called directly, as KeyguardHelper's
 * screen-off task does.
 */
package com.tallatix.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tallatix.util.LogUtils;

public class WakeLockClearReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		releaseAllLocks();
	}
	
	public static void releaseAllLocks() {
		releaseLocks(true);
	}
	
	public static synchronized void cancelAlarm(Context context) {
		LogUtils.logInfo("WakeLockClearReceiver", "Removing alarm cancel");
	    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // Cancel matches a PendingIntent built the same way, so it removes whatever alarm
	    // scheduleAlarm set.
	    alarmMgr.cancel(buildPendingIntent(context));
	}
	
	public static synchronized void scheduleAlarm(final Context context, int delayInSeconds) {
		// Only one alarm is pending at a time, so a new delay replaces the old one. For example, a
		// delay of 10 fires at now + 10000 ms.
		cancelAlarm(context);
		LogUtils.logInfo("WakeLockClearReceiver", "Set alarm cancel for " + delayInSeconds + " seconds");
	    AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    // RTC_WAKEUP fires even while the device sleeps.
	    alarmMgr.set(
	    		AlarmManager.RTC_WAKEUP,
	    		System.currentTimeMillis() + delayInSeconds * 1000,
	    		buildPendingIntent(context));
	}
	
	// Releases the held wakelock; also re-enables the keyguard if includeKeyguard is set
	public static void releaseLocks(boolean includeKeyguard) {
		LogUtils.logDebug("WakeLockClearReceiver", "Releasing wakelocks ( reenableKeyguard : " + includeKeyguard + ")");
		if (includeKeyguard) {
			KeyguardHelper.reenableKeyguard();
		}
		ProximityWakeLock.release();
	}
	
	private static PendingIntent buildPendingIntent(Context context) {
		Intent i = new Intent(context, WakeLockClearReceiver.class);
		// Request code 0 and the same explicit intent give the same PendingIntent on every call,
		// which is what makes cancel and replace work.
		return PendingIntent.getBroadcast(context, 0, i, 0);
	}
	

}
