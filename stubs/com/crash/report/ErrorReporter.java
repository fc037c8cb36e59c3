// Stand-in for a crash reporter that is not served here. Reports go to the device log instead of a
// crash server.
package com.crash.report;

import android.util.Log;

public class ErrorReporter {

    private static final String TAG = "ErrorReporter";
    private static final ErrorReporter instance = new ErrorReporter();

    public final Reporter reporter = new Reporter();

    public static ErrorReporter getInstance() {
        return instance;
    }

    public static void report(Throwable throwable) {
        instance.reporter.report(throwable);
    }

    public static class Reporter {
        public void report(Throwable throwable) {
            Log.e(TAG, "Reported exception", throwable);
        }

        public void logException(Throwable throwable) {
            Log.e(TAG, "Logged exception", throwable);
        }
    }
}
