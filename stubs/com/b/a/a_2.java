// Stand-in for the crash reporter kit (renamed "com.b.a.a_2" in the first commit), which is not served
// here. Reports go to the device log instead of a crash server.
package com.b.a;

import android.util.Log;

public class a_2 {

    private static final String TAG = "CrashReport";
    private static final a_2 instance = new a_2();

    public final Core c_3 = new Core();

    public static a_2 e() {
        return instance;
    }

    public static void a(String message) {
        Log.w(TAG, message);
    }

    public static void a(Throwable throwable) {
        Log.e(TAG, "Reported exception", throwable);
    }

    public static class Core {
        public void a(Throwable throwable) {
            Log.e(TAG, "Logged exception", throwable);
        }
    }
}
