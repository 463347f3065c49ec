package com.eltenix.core;

import android.content.Context;

import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.logic.people.PeopleData;

/**
 * Public entry point of the SDK.
 */
public class ElteNix {

    /**
     * Sent as sdkVersion in every ApplicationInfo metric.
     */
    private static final String SDK_VERSION = "1.0.0";

    public static void initialize(Context context, String appKey, String secretKey) {
        SDKClient.getInstance().initialize(context, appKey, secretKey);
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * People data of the active user, for setGender and setAge.
     */
    public static PeopleData getActivePlayer() {
        // Throws NullPointerException before initialize, because the users storage exists only
        // once the config is built.
        return SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getPeople();
    }

    public static void sendBufferedEvents() {
        SDKClient.getInstance().sendBufferedEvents();
    }
}
