// Stand-in for the Crashlytics kit (com.crashlytics.android.Crashlytics), which is not served here.
// Reports go to the device log instead of a crash server.
package com.crashlytics.android;

import android.util.Log;

import com.crashlytics.android.core.CrashlyticsCore;

public class Crashlytics {

    private static final String TAG = "CrashReport";
    private static final Crashlytics instance = new Crashlytics();

    public final CrashlyticsCore core = new CrashlyticsCore();

    public static Crashlytics getInstance() {
        return instance;
    }

    public static void log(String message) {
        Log.w(TAG, message);
    }

    /**
     * Crashlytics sends this as a non-fatal; here it is only logged.
     */
    public static void logException(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }
}
