/*
 * Static helpers that read the build's string resources to tell which app variant is running,
 * whether billing and licensing checks apply, and a few package and permission facts. Most checks
 * compare R.string.app_code against fixed codes, so the answer depends only on resources compiled
 * into the build. The licence helpers combine getBillingType, isSupported, BillingHelper and
 * AccessibilityChecker. isSupported returns true, so isUpgradeNeeded returns false and isLicensed
 * returns true before either consults the other.
 */
package com.tallatix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tallatix.billing.AccessibilityChecker;
import com.tallatix.billing.BillingHelper;
import com.tallatix.system.DeviceHelper;

import java.util.List;

public class AppInfo {

    /**
     * Returns the manifest versionName of this package; if the package lookup fails, the stack
     * trace is printed and the empty default is returned.
     */
    public static final String getVersionName(Context context) {
        String version = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * The SuppressLint is backed by the DeviceHelper.isLollipop guard, since TaskDescription and
     * setTaskDescription need API 21; the icon bitmap is decoded again on every call.
     */
    @SuppressLint("NewApi")
    public static void applyTaskDescription(Activity activity) {
        // Sets the name, icon and color shown in the recent apps screen
        // Lollipop only
        if (DeviceHelper.isLollipop()) {
            final String appName = activity.getString(R.string.app_name);
            Bitmap icon = BitmapFactory.decodeResource(activity.getResources(),
                    R.drawable.ic_action_actionbar);
            int color = activity.getResources().getColor(R.color.app_color_primary_dark);
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(appName, icon, color);
            activity.setTaskDescription(taskDescription);
        }
    }

    /**
     * Type 1 only when the app_billing resource is exactly the lowercase text true; any other
     * value, such as True, gives type 2.
     */
    public static int getBillingType(Context context) {
        return context.getString(R.string.app_billing).equals("true") ? 1 : 2;
    }

    public static boolean isLockerPro(Context context) {
        return context.getString(R.string.app_code).equals("lockerpro2");
    }

    public static boolean isSlideLock(Context context) {
        return context.getString(R.string.app_code).equals("slidelock");
    }

    public static boolean isNotifierPro(Context context) {
        return context.getString(R.string.app_code).equals("notifierpro");
    }

    public static boolean isWp7Notifications(Context context) {
        return context.getString(R.string.app_code).equals("wp7notifications");
    }

    public static boolean isTicklr(Context context) {
        return context.getString(R.string.app_code).equals("ticklr");
    }

    public static boolean isSupported(Context context) {
        return true;
    }

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(context.getString(R.string.app_preferences), Context.MODE_MULTI_PROCESS);
    }

    /**
     * isSupported returns true, so this returns false before the billing branch runs; otherwise
     * type 1 defers to isLicensed and type 2 compares app_paid with the text false.
     */
    public static boolean isUpgradeNeeded(Context context) {
        // Whether the app still has to be upgraded or bought
        if (isSupported(context))
            return false;
        return getBillingType(context) == 1 ? !isLicensed(context) : context
                .getString(R.string.app_paid).equals(String.valueOf(false));
    }

    /**
     * Short-circuits on isSupported; otherwise type 2 needs both no pending upgrade and a valid
     * AccessibilityChecker result, while type 1 relies only on BillingHelper.isPurchased.
     */
    public static boolean isLicensed(Context context) {
        return isSupported(context) || (getBillingType(context) == 2 ? (!isUpgradeNeeded(context) && AccessibilityChecker.isValid(context)) : BillingHelper.isPurchased(context));
    }

    /**
     * Scans every installed package for app_package_lite, but only when the lite and paid package
     * names differ; when they are equal the result is false whatever is installed.
     */
    public static boolean hasLiteInstalled(Context context) {
        boolean result = false;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : packages) {
            if (!context.getString(R.string.app_package_lite).equals(context.getString(R.string.app_package_paid))) {
                if (packageInfo.packageName.equals(context.getString(R.string.app_package_lite))) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Covers lockerpro2, slidelock, notifierpro and wp7notifications; ticklr and popup are not
     * included.
     */
    public static boolean isAnyKnownApp(Context context) {
        return isLockerPro(context) || isSlideLock(context) || isNotifierPro(context) || isWp7Notifications(context);

    }

    public static boolean isNotifierFamily(Context context) {
        return isLockerPro(context) || isNotifierPro(context) || isWp7Notifications(context);
    }

    /**
     * True for every code other than ticklr and popup, including the four codes of isAnyKnownApp.
     */
    public static boolean isNotTicklrOrPopup(Context context) {
        return !context.getString(R.string.app_code).equals("ticklr") && !context.getString(R.string.app_code).equals("popup");
    }

    public static boolean isTicklrOnly(Context context) {
        return context.getString(R.string.app_code).equals("ticklr");
    }

    public static boolean isLockerApp(Context context) {
        return isLockerPro(context) || isSlideLock(context);
    }

    /**
     * Checks the same four codes as isAnyKnownApp.
     */
    public static boolean isAnyLockerApp(Context context) {
        return isLockerPro(context) || isSlideLock(context) || isNotifierPro(context) || isWp7Notifications(context);

    }

    /**
     * Uses checkCallingOrSelfPermission, so the answer covers either the calling process or this
     * app itself.
     */
    public static boolean hasCoarseLocationPermission(Context context) {
        return context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED;

    }

}
