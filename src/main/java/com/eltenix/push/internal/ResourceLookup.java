/*
 * Resolves a resource id by name and type in the app's package. With no name, a drawable lookup
 * falls back to the app's icon; other cases and a failed icon lookup give 0.
 */
package com.eltenix.push.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;

public class ResourceLookup {

    public static int getResourceId(Context context, String type, String name) {
        if (name != null) {
            // getIdentifier itself returns 0 when no such resource exists.
            return context.getResources().getIdentifier(name, type, context.getPackageName());
        } else {
            if (type.equalsIgnoreCase("drawable")) {
                try {
                    ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
                    return applicationInfo.icon;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return 0;
    }
}
