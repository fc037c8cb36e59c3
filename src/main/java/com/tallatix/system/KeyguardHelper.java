/*
 * Disables and re-enables the system keyguard and reports whether it is secure, caching one
 * KeyguardManager in a static field. From Jelly Bean on, disabling only starts UnlockActivity and
 * keyguardLock stays null, so reenableKeyguard then does nothing. On older releases the lock is
 * kept here until WakeLockClearReceiver's alarm or a screen-off task calls reenableKeyguard.
 */
package com.tallatix.system;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.tallatix.util.LogUtils;

public class KeyguardHelper {
	
	private static KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	
	public static synchronized void reenableKeyguard() {
		if (keyguardManager != null && keyguardLock != null) {
			keyguardLock.reenableKeyguard();
			// Clearing the lock turns repeated calls into no-ops until disableKeyguard stores a
			// new one.
			keyguardLock = null;
			LogUtils.logDebug("Keyguard", "Reenabling keyguard");
		}
	}

	public static synchronized void disableKeyguard(Context context) {
		LogUtils.logDebug("Keyguard", "Disabling Keyguard");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			LogUtils.logDebug("Keyguard", "Using UnlockActivity");
			Intent intent = new Intent(context, UnlockActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
			context.startActivity(intent);
		} else {
			initKeyguardManager(context);
			// The older path acts only while the keyguard is actually showing.
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				keyguardLock = keyguardManager.newKeyguardLock("Keyguard");
				keyguardLock.disableKeyguard();
				LogUtils.logDebug("Keyguard", "Using KeyGuard manager");
				// Whichever comes first re-enables the keyguard: the 30-second alarm or the next
				// screen off that ScreenStateReceiver processes while the lock screen is hidden.
				WakeLockClearReceiver.scheduleAlarm(context, 30);
				ScreenStateReceiver.addOffTask(new Thread(new Runnable() {
					@Override
					public void run() {
						WakeLockClearReceiver.releaseAllLocks();
					}
				}));
			}
		}
	}
	
	@SuppressLint("NewApi")
	public static boolean isKeyguardSecure(Context context) {
		initKeyguardManager(context);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return keyguardManager.isKeyguardSecure();
		} else {
			// Before Jelly Bean only the pattern-lock setting is read, so 1 means secure and a
			// missing value counts as 0.
			return Settings.System.getInt(context.getContentResolver(),
			         Settings.System.LOCK_PATTERN_ENABLED, 0) == 1;
		}
	}
	
	public static synchronized void initKeyguardManager(Context context) {
		if (keyguardManager == null) {
			keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		}
	}
	
}
