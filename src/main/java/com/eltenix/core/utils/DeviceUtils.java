package com.eltenix.core.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.eltenix.core.identity.D2dUdidProvider;
import com.eltenix.core.logic.SDKClient;

import java.util.TimeZone;

public class DeviceUtils {

    /**
     * The advertising id last read by getAdvertiserID, or null while none is known.
     */
    public static String CurrentAdId;

    public static long getCurrentUnixTime() {
        // Integer division truncates, for example 12345678 ms gives 12345 s.
        return System.currentTimeMillis() / 1000L;
    }

    /**
     * Reads the advertising id from Google Play services off the main thread, as they require, and keeps it in
     * CurrentAdId; they are reached by reflection, so that they need not be on the classpath. The callback runs on the
     * main thread, with null and false without them.
     */
    public static void getAdvertiserID(final Context context, final AdvertiserIdCallback callback) {
        // AsyncTask's default serial executor answers overlapping calls one after another.
        new AsyncTask<Void, Void, Object[]>() {
            @Override
            protected Object[] doInBackground(Void... params) {
                try {
                    Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
                    return new Object[]{info.getClass().getMethod("getId").invoke(info),
                            info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info)};
                } catch (Exception e) {
                    // Any failure, including missing Play services, gives a null id and false.
                    return new Object[]{null, false};
                }
            }

            @Override
            protected void onPostExecute(Object[] result) {
                // A failed read keeps the last known id instead of clearing it.
                if (result[0] != null) {
                    CurrentAdId = (String) result[0];
                }
                // Runs even when the read failed, so callback must not be null and must handle a
                // null id.
                callback.onResult((String) result[0], (Boolean) result[1]);
            }
        }.execute();
    }

    public static String getAdvertiserID() {
        return CurrentAdId;
    }

    /**
     * The SDK's own device id, kept in the app's files.
     */
    public static String getDeviceId(Context context) {
        return D2dUdidProvider.getUdid(context);
    }

    /**
     * Gives the device id and the previous one that the legacy storage held, null when there was none.
     */
    public static void getDeviceIDs(Context context, DeviceIdsListener listener) {
        // Throws before initialize, when the users storage is still null.
        listener.onDeviceIds(getDeviceId(context), SDKClient.getInstance().getUsersStorages().getDeviceUserId());
    }

    public static String getSerialId() {
        // Deprecated; on newer Android versions it returns "unknown".
        return Build.SERIAL;
    }

    /**
     * Screen size in pixels, the shorter side first.
     */
    public static Point getScreenResolutionSorted(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Portrait 1080x1920 and landscape 1920x1080 both give (1080, 1920), so orientation does
        // not change the result.
        return new Point(Math.min(metrics.widthPixels, metrics.heightPixels), Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    public static int getScreenDpi(Context context) {
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * Screen diagonal in inches.
     */
    public static double getScreenInches(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // xdpi and ydpi are the physical densities per axis; 1080/400 = 2.7 and 1920/400 = 4.8
        // give about 5.51 inches.
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }

    public static String getAndroidID(Context context) {
        // Can be null; OdinProvider returns null in that case.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The time zone's current offset from UTC in seconds.
     */
    public static int getTimeZoneOffset() {
        // Includes daylight saving in effect now; for example, UTC+2 gives 7200.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }
}
