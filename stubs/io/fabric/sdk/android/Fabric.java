// Stand-in for Fabric's entry point (io.fabric.sdk.android.Fabric), which is not served here. It only
// records that the crash reporter kit was started.
package io.fabric.sdk.android;

import android.content.Context;

import com.crashlytics.android.Crashlytics;

public class Fabric {

    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Fabric starts the kit; here only the flag.
     */
    public static void with(Context context, Crashlytics kit) {
        initialized = true;
    }
}
