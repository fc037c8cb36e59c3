// Stand-in for the licence server check, which is not rebuilt here: it always refuses.
package com.tallatix.billing;

import android.content.Context;

public class AccessibilityChecker {

    public static boolean isValid(Context context) {
        return false;
    }
}
