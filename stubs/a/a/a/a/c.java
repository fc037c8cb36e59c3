// Stand-in for the crash-reporting framework's entry point (renamed "a.a.a.a.c" in the first commit),
// which is not served here. It only records that the reporter kit was started.
package a.a.a.a;

import android.content.Context;

public class c {

    private static boolean initialized;

    public static boolean i() {
        return initialized;
    }

    public static void a(Context context, com.b.a.a_2 kit) {
        initialized = true;
    }
}
