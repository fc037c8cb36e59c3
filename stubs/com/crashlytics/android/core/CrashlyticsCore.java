// Stand-in for the Crashlytics core kit (com.crashlytics.android.core.CrashlyticsCore), which is not
// served here. Logged exceptions go to the device log.
package com.crashlytics.android.core;

import android.util.Log;

public class CrashlyticsCore {

    /**
     * Crashlytics sends it; this only logs.
     */
    public void logException(Throwable throwable) {
        Log.e("CrashReport", "Logged exception", throwable);
    }
}
