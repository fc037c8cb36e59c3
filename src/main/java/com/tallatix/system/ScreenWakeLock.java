/*
 * Lazily creates one static wake lock from the application context and shares it with all callers.
 * It is not reference counted, so a single release drops it however many acquires came before.
 */
package com.tallatix.system;

import android.content.Context;
import android.os.PowerManager;

/**
 * One screen wake lock for the lock screen: acquire wakes the screen and holds it, a timed acquire
 * lets it go after the given seconds, release drops it.
 */
public class ScreenWakeLock {
	private static PowerManager.WakeLock wakeLock;

	@SuppressWarnings("deprecation")
	private static PowerManager.WakeLock get(Context context) {
		if (wakeLock == null) {
			PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
					"tallatix:lockscreen");
			// Without reference counting, a later acquire or timed acquire simply replaces the
			// earlier hold.
			wakeLock.setReferenceCounted(false);
		}
		return wakeLock;
	}

	public static void acquire(Context context) {
		get(context).acquire();
	}

	/**
	 * Multiplying by a long keeps large values from overflowing; 30 seconds holds the lock for
	 * 30,000 ms.
	 */
	public static void acquireWithTimeout(Context context, int seconds) {
		get(context).acquire(seconds * 1000L);
	}

	public static void release(Context context) {
		// isHeld also becomes false once a timed hold has run out, and release then does nothing.
		if (get(context).isHeld()) {
			get(context).release();
		}
	}
}
