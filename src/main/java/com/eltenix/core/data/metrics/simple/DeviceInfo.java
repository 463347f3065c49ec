/*
 * Builds a "Device Info" metric with code "di" whose parameters describe the device: OS release,
 * screen resolution, density and size, hardware and platform identifiers, manufacturer, model and
 * time-zone offset. Both constructors call addDeviceDetails. The two-argument constructor sets the
 * advertising id itself first. The one-argument constructor instead passes DeviceUtils a callback
 * that adds the id and the limit-ad-tracking flag when it runs.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;

import com.eltenix.core.identity.D2dUdidProvider;
import com.eltenix.core.device.identifiers.OdinProvider;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.AdvertiserIdCallback;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.TelephonyUtils;

public final class DeviceInfo
extends Metric {
    private static final long serialVersionUID = 3;

    /**
     * Stores the advertising id exactly as given, even when it is null or empty, and records no
     * limit-ad-tracking flag.
     */
    public DeviceInfo(Context context, String advertisingId) {
        super("Device Info", "di");
        this.addParameter("advertisingId", advertisingId);
        this.addDeviceDetails(context);
    }

    public DeviceInfo(Context context) {
        super("Device Info", "di");
        DeviceUtils.getAdvertiserID(context, new AdvertiserIdCallback(){
            @Override
            public void onResult(String advertisingId, boolean limitAdTracking) {
                // Null or empty ids are left out, but the limit-ad-tracking flag is added on every
                // run of the callback.
                if (advertisingId != null && !advertisingId.equals("")) {
                    DeviceInfo.this.addParameter("advertisingId", advertisingId);
                }
                DeviceInfo.this.addParameter("isLimitAdTrackingEnabled", limitAdTracking);
            }
        });
        this.addDeviceDetails(context);
    }

    /**
     * Serial, MAC and IMEI are added only when present; every other value is added
     * unconditionally.
     */
    private void addDeviceDetails(Context context) {
        String value = DeviceUtils.getSerialId();
        if (value != null) {
            this.addParameter("serialId", value);
        }
        this.addParameter("deviceVersion", Build.VERSION.RELEASE);
        Point point = DeviceUtils.getScreenResolutionSorted(context);
        // Joins the two coordinates with "x", so a point of (1080, 1920) becomes "1080x1920".
        this.addParameter("screenResolution", String.valueOf(point.x) + "x" + String.valueOf(point.y));
        this.addParameter("screenDpi", DeviceUtils.getScreenDpi(context));
        this.addParameter("inch", DeviceUtils.getScreenInches(context));
        this.addParameter("deviceOS", "Android");
        // Any exception while reading the MAC, including a null result reaching equals, is
        // swallowed and the "macWifi" parameter is omitted.
        try {
            value = TelephonyUtils.getMacAddress(context);
            if (!value.equals("")) {
                this.addParameter("macWifi", value);
            }
        }
        catch (Exception ignored) {}
        // Unlike the MAC read, this one has no try block and checks for null explicitly.
        value = TelephonyUtils.getImei(context);
        if (value != null && !value.equals("")) {
            this.addParameter("imei", value);
        }
        this.addParameter("androidId", DeviceUtils.getAndroidID(context));
        this.addParameter("odin", OdinProvider.getOdin(context));
        this.addParameter("d2dUdid", D2dUdidProvider.getUdid(context));
        this.addParameter("manufacturer", DeviceUtils.getManufacturer());
        this.addParameter("model", DeviceUtils.getModel());
        this.addParameter("timeZoneOffset", DeviceUtils.getTimeZoneOffset());
    }

}
