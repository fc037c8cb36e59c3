/*
 * Wraps android.util.Log and builds a diagnostics file. generateLogFile deletes any earlier file
 * and writes a header with the device model and OS, the enabled notification or accessibility
 * services, the proximity sensor and the system package names. Every stored preference follows the
 * header. Logcat then dumps the current log into the same file, and the file goes to the callback.
 */
package com.tallatix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.tallatix.AppInfo;
import com.tallatix.service.ServiceUtils;

public class LogUtils {
	/**
	 * The callback gets the file once the logcat command is launched, or null when an IOException
	 * occurs. Other exceptions propagate, and then the callback is not called.
	 */
	public static void generateLogFile(Context context, LogFileCallback callback) {
		logInfo("Log", "Generating log file");

		try {
			// The mkdirs result is not checked. If the directory cannot be made, opening the
			// output stream throws an IOException, which takes the null-callback path.
			File sdCard = new File(Environment.getExternalStorageDirectory() + "/data/" + context.getPackageName());
			sdCard.mkdirs();

			File logFile = new File(sdCard, "silverfingersoftware.txt");
			if (logFile.exists()) {
				boolean deleteFileSucces = logFile.delete();
				if (!deleteFileSucces) {
					logWarning("Log", "Unable to delete file : " + logFile.getAbsolutePath());
				}
			}

			String sysInfo = "";

			String serviceInfo;
			// Notification listener services exist from API 18 onward, so older devices report
			// accessibility services instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				serviceInfo = "Active notification access services : " + ServiceUtils.getEnabledNotificationListeners(context);
			} else {
				serviceInfo = "Active accessibility services : " + ServiceUtils.getEnabledAccessibilityServices(context);
			}

			SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			Sensor proximity = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
			String sensorInfo = "";
			// Left empty on devices without a proximity sensor, which leaves a blank line in the
			// header.
			if (proximity != null) {
				sensorInfo = "Proximity sensor : " + proximity.getPower() + "mA, " + proximity.getMaximumRange();
			}

			String deviceInfo = "Model : " + Build.BRAND + " " + Build.MANUFACTURER + " " + Build.MODEL + "\nOS : " + Build.VERSION.RELEASE;

			String installedApps = "\nSystem apps : \n";
			final PackageManager pm = context.getPackageManager();
			List<PackageInfo> packages = pm.getInstalledPackages(0);
			for (PackageInfo packageInfo : packages) {
				try {
					ApplicationInfo ai = pm.getApplicationInfo(packageInfo.packageName, 0);
					// Only packages flagged as system apps are listed.
					if ((ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
						installedApps += ai.packageName + "\n";
					}
				} catch (PackageManager.NameNotFoundException e) {
					// A package removed between the two package manager calls is skipped after its
					// stack trace is printed.
					e.printStackTrace();
				}
			}

			String header = deviceInfo + "\n" + serviceInfo + "\n" + sensorInfo + "\n" + installedApps + "\n\n\n";
			
			String preferences = "";
			Iterator i = AppInfo.getPreferences(context).getAll().entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry pairs = (Map.Entry) i.next();
				preferences += pairs.getKey() + ": " + pairs.getValue().toString() + "\n";
			}
			preferences += "\n\n";
			
			sysInfo = header + preferences;
			
			// Closing in finally releases the file even when the write fails; that IOException
			// then reaches the outer handler.
			FileOutputStream outputStream = new FileOutputStream(logFile);
			try {
				outputStream.write(sysInfo.getBytes());
			} finally {
				outputStream.close();
			}

			// exec does not wait for logcat. With -d it dumps the current log to the file and exits.
			Runtime.getRuntime().exec("logcat -d -f " + logFile.getAbsolutePath());

			if (callback != null) {
				callback.onLogFileGenerated(logFile);
			}
		} catch (IOException e) {
			logError("Log", "Error while generating log file", e);
			if (callback != null) {
				callback.onLogFileGenerated(null);
			}
		}
	}

	public static void logDebug(String tag, String msg) {
		// Debug output is disabled
	}

	public static void logError(String tag, String msg, Throwable e) {
		Log.e(tag, msg, e);
	}

	public static void logError(String tag, String msg) {
		Log.e(tag, msg);
	}
	
	public static void logWarning(String tag, String msg, Throwable e) {
		Log.w(tag, msg, e);
	}
	
	public static void logInfo(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public interface LogFileCallback {
		public void onLogFileGenerated(File file);
	}
}
