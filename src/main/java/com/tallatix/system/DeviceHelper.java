/*
 * Static helpers that answer device-state questions and start other apps for the lock screen.
 * State queries either read the flags that ScreenStateReceiver keeps up to date from broadcasts or
 * ask a system service directly. The launch methods build Intents, and "camera" and "dialer" act
 * as reserved names that launchApp and loadAppIcon route to the camera and dialer paths and to
 * their icon preferences. Every method is static and keeps no state of its own.
 */
package com.tallatix.system;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.tallatix.AppInfo;
import com.tallatix.R;
import com.tallatix.lockscreen.LockscreenController;
import com.tallatix.preference.PreferenceHelper;
import com.tallatix.util.IconPackUtils;
import com.tallatix.util.LogUtils;

public class DeviceHelper {

	/**
	 * There are two cases. When neither AppInfo.isNotifierPro nor AppInfo.isWp7Notifications
	 * holds, a known app gets LockscreenController.isEnabled() and any other app gets true only
	 * while the user is not present. Otherwise the result is true if the lock screen is enabled or
	 * the user is not present. For example, enabled=false and present=true gives false.
	 */
	public static boolean shouldUseKeyguard(Context context) {
		return !AppInfo.isNotifierPro(context) && !AppInfo.isWp7Notifications(context)
			? AppInfo.isAnyKnownApp(context)
				? LockscreenController.isEnabled()
				: isUserPresent(context)
					? false
					: true
			: LockscreenController.isEnabled() || !isUserPresent(context)
				? true 
				: false;
	}
	
	/**
	 * Reads the cached flag from ScreenStateReceiver, and the context is unused. The flag is false
	 * until a user-present broadcast arrives and is reset on every screen off.
	 */
	public static boolean isUserPresent(Context context) {
		return ScreenStateReceiver.userPresent;
	}
	
	/**
	 * Masks out the size bits of screenLayout, so large and xlarge pass the >= test and normal and
	 * small do not.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout
				& Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	public static boolean isPluggedIn(Context context) {
		// Passing a null receiver returns the last sticky battery broadcast without registering
		// anything.
		Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// A missing extra yields -1, which matches neither AC nor USB. That case, like any other
		// plug type, returns false.
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		return plugged == BatteryManager.BATTERY_PLUGGED_AC
				|| plugged == BatteryManager.BATTERY_PLUGGED_USB;
	}
	
	public static boolean isKitKat() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}
	
	public static boolean isLollipop() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
	}
	
	public static boolean isJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}
	
	public static boolean isJellyBeanMr2() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}
	
	public static boolean isIceCreamSandwich() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}
	
	public static boolean hasProximitySensor(Context context) {
		return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_PROXIMITY);
	}
	
	/**
	 * Asks PowerManager directly, unlike isScreenOn, which reads the broadcast-driven flag.
	 * isInteractive is used from Lollipop on and isScreenOn before it.
	 */
	public static boolean isScreenInteractive(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			return pm.isInteractive();
		} else if (DeviceHelper.isLollipop()) {
			return pm.isInteractive();
		} else {
			return pm.isScreenOn();
		}
	}
	
	/**
	 * Cached value set by ScreenStateReceiver. It stays false until the first screen-on or
	 * user-present broadcast is received.
	 */
	public static boolean isScreenOn(Context context) {
		return ScreenStateReceiver.screenOn;
	}
	
	public static void uninstallApp(Context context, String packageName) {
		// A null context, a null or empty name and this app's own package are all ignored
		// silently.
		if (context != null 
				&& packageName != null
				&& !TextUtils.isEmpty(packageName)
				&& !packageName.equals(context.getPackageName())) {
			Uri packageUri = Uri.parse("package:" + packageName);  
			Intent uninstallIntent =  
			         new Intent(Intent.ACTION_DELETE, packageUri);
			// NEW_TASK lets the uninstall screen start from a context that is not an Activity.
			uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(uninstallIntent);
		}
	}
	
	public static void openAppSettings(Context context, String packageName) {
		if (context != null 
				&& packageName != null
				&& !TextUtils.isEmpty(packageName)
				&& !packageName.equals(context.getPackageName())) {
			Intent detailsIntent = new Intent();
			detailsIntent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			detailsIntent.setData(Uri.fromParts("package", packageName, null));
			context.startActivity(detailsIntent);
		}
	}
	
	public static void launchApp(Context context, String packageName) {
		if (context != null 
				&& packageName != null
				&& !TextUtils.isEmpty(packageName)
				&& !packageName.equals(context.getPackageName())) {
			// Here "camera" and "dialer" are not package names but keys for the dedicated launch
			// paths.
			if (packageName.equals("camera")) {
				launchCamera(context);
			} else if (packageName.equals("dialer")) {
				launchDialer(context);
			} else {
				PackageManager manager = context.getPackageManager();
				try {
					Intent i = manager.getLaunchIntentForPackage(packageName);
					// Apps without a launcher activity return null, and that case is sent into the
					// same catch as an unknown package, so the call does nothing.
					if (i == null) {
						throw new PackageManager.NameNotFoundException();
					}
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					context.startActivity(i);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
	}
	
	public static Drawable loadAppIcon(Context context, String packageName) {
		Drawable result = null; 
		if (packageName != null) {
			PackageManager manager = context.getPackageManager();
			String packageToLoad = packageName;
			// For "camera" and "dialer" the icon comes from the package name stored in the
			// matching preference.
			if (packageName.equals("camera")) {
				packageToLoad = PreferenceHelper.getRawString(context, "camera_icon_package", "");
			} else if (packageName.equals("dialer")) { 
				packageToLoad = PreferenceHelper.getRawString(context, "dialer_icon_package", "");
			}
			try {
				String iconPack = PreferenceHelper.getPreferenceString(context, "pref_notification_icon_pack");
				// The icon pack is consulted only when a pack other than the default is set. If the
				// pack has no icon, the app's own icon is used.
				if (!iconPack.equals(PreferenceHelper.getStringDefault(context, "pref_notification_icon_pack"))) {
					result = IconPackUtils.getIconForPackage(context, iconPack, packageToLoad);
				}
				if (result == null) {
					result = manager.getApplicationIcon(packageToLoad);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
        return result;
	}
	
	public static void launchDialer(Context context) {
		Intent dialIntent = new Intent(Intent.ACTION_DIAL);
		// NO_HISTORY and EXCLUDE_FROM_RECENTS keep the dialer out of the back stack and the
		// recents list once the user leaves it. The NO_ANIMATION flag added below skips the
		// transition.
		dialIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		dialIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(dialIntent);
	}
	
	public static void launchCamera(Context context) {
		// The stored value is either "camera", meaning the system still-image camera, or the
		// package name of another app to open.
		String packageToOpen = PreferenceHelper.getRawString(context, "pref_lockscreen_camera", "camera");
		if (packageToOpen.equals("camera")) {
			// A secure keyguard gets the secure-camera action, which needs API 17
			// (JELLY_BEAN_MR1). Below that level, or with an insecure keyguard, the standard
			// camera opens instead.
			if (KeyguardHelper.isKeyguardSecure(context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				// Open the secure camera, falling back to the standard camera
				Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA_SECURE");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        				| Intent.FLAG_ACTIVITY_NO_HISTORY
        				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					LogUtils.logError("Device", "Opening secure camera failed, opening standard camera");
					Intent intent2 = new Intent("android.media.action.STILL_IMAGE_CAMERA");
					intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_NO_HISTORY
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
					intent2.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					context.startActivity(intent2);
				}
			} else {
				// Open standard camera app
	            try {
					Intent intent = new Intent("android.media.action.STILL_IMAGE_CAMERA");
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	        				| Intent.FLAG_ACTIVITY_NO_HISTORY
	        				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// When no app handles the action, the user sees a toast and the exception is
					// sent to crash reporting.
					Toast.makeText(context, "No camera app found", Toast.LENGTH_LONG).show();
					com.crashlytics.android.Crashlytics.logException(e);
				}
			}
		} else {
            // A package that is uninstalled or has no launcher activity yields null, and the lock
            // screen camera toast is shown instead.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageToOpen);
			if (launchIntent != null) {
            	launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
        				| Intent.FLAG_ACTIVITY_NO_HISTORY
        				| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            	launchIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            	context.startActivity(launchIntent);
			} else {
				Toast.makeText(context, R.string.lockscreen_camera_toast, Toast.LENGTH_LONG).show();
			}
		}
	}
	
}
