// Stand-in for the Kidoz ads SDK's KidozSDK: initialising always succeeds and reports it to the listener.
package com.kidoz.sdk.api;

import android.app.Activity;

import com.kidoz.sdk.api.interfaces.SDKEventListener;

public class KidozSDK {

    private static SDKEventListener sListener;

    public static void setSDKListener(SDKEventListener listener) {
        sListener = listener;
    }

    /**
     * The publisher id and token are not checked here, unlike the SDK.
     */
    public static void initialize(Activity activity, String publisherId, String securityToken) {
        if (sListener != null) {
            sListener.onInitSuccess();
        }
    }
}
