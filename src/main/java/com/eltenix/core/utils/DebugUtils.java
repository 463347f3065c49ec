/*
 * Tells whether the app was built debuggable by testing the FLAG_DEBUGGABLE bit in its
 * ApplicationInfo flags.
 */
package com.eltenix.core.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class DebugUtils {

    public static boolean isDebuggable(Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
