/*
 * Validates the SDK start-up arguments in a fixed order and returns false at the first failure. It
 * logs the reason for every failure except the first check, which rejects a config whose storages
 * are already loaded. Passing also needs API level 14 or newer, a non-null context, and non-empty
 * app and secret keys.
 */
package com.eltenix.core.logic.init;

import android.content.Context;
import android.os.Build;
import android.util.Log;

public class InitValidator {

    public boolean isInitArgumentsValid(Context context, String appKey, String secretKey, SdkConfig config) {
        if (config != null && config.isReady()) return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.e("ElteNix", "Device api < ICE_CREAM_SANDWICH, sdk take off");
            return false;
        }

        if (context == null) {
            Log.e("ElteNix", "Context is null");
            return false;
        }

        if (appKey == null || appKey.equals("")) {
            Log.e("ElteNix", "Application key is null or empty");
            return false;
        }

        if (secretKey == null || secretKey.equals("")) {
            Log.e("ElteNix", "Secret key is null or empty");
            return false;
        }
        return true;
    }
}
