// Stand-in for a crash reporter that is not served here; it writes through the ErrorReporter
// stand-in to the device log.
package com.crash.report;

public class CrashReporter {

    private static final CrashReporter instance = new CrashReporter();

    public final ErrorReporter.Reporter core = ErrorReporter.getInstance().reporter;

    public static CrashReporter getInstance() {
        return instance;
    }
}
