package com.eltenix.core.utils;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    public static String getMacAddress(Context context) {
        // The Wi-Fi service is taken from the application context so the manager does not hold on
        // to an activity.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }

    /**
     * Null when the device has no phone or the app may not read its state.
     */
    public static String getImei(Context context) {
        try {
            // Any exception, such as a SecurityException without the phone-state permission,
            // yields null.
            return getTelephonyManager(context).getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The network operator's name, "" when unknown.
     */
    public static String getCarrierName(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        // A device without a telephony service gives a null manager, which is checked here.
        String name = telephonyManager != null ? telephonyManager.getNetworkOperatorName() : null;
        return name != null ? name : "";
    }

    /**
     * The operator's MCC and MNC as one number, 0 when unknown.
     */
    public static int getNetworkOperator(Context context) {
        TelephonyManager telephonyManager = getTelephonyManager(context);
        try {
            // For example "310260" gives 310260. A null manager, an empty string or a non-numeric
            // value all end in the catch and give 0.
            return Integer.parseInt(telephonyManager.getNetworkOperator());
        } catch (Exception e) {
            return 0;
        }
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}
