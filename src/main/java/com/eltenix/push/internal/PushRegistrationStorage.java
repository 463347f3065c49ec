/*
 * Stores the push registration id in the app's private shared preferences, together with the app
 * version code. It returns the id only while that same version is installed, so a version change
 * makes the caller see an empty id.
 */
package com.eltenix.push.internal;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class PushRegistrationStorage {

    public static final String TAG = "c";


    public static void saveRegistrationId(Context context, String registrationId) {
        // A null id or context is ignored. The id is saved trimmed and written with apply, which
        // does not wait for the disk.
        if (registrationId != null && context != null) {
            SharedPreferences preferences = getPreferences(context);
            int appVersion = getAppVersionCode(context);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("registration_id", registrationId.trim());
            editor.putInt("appVersion", appVersion);
            editor.apply();
        }
    }


    public static String getRegistrationId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String savedRegistrationId = preferences.getString("registration_id", "");
        if (savedRegistrationId.isEmpty()) {
            return "";
        }
        // Integer.MIN_VALUE as the default makes a missing stored version count as a mismatch.
        int savedVersionCode = preferences.getInt("appVersion", Integer.MIN_VALUE);
        if (savedVersionCode != getAppVersionCode(context)) {
            return "";
        }
        return savedRegistrationId;
    }


    private static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A failure to find the app's own package is rethrown as an unchecked exception.
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private static SharedPreferences getPreferences(Context context) {
        // The preferences file is named after the package and opened private.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }


}
