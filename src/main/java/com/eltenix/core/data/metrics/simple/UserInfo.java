/*
 * Builds a "User Info" metric with code "ui" from the device locale, carrier name, network
 * operator and HTTP user agent, plus an optional cross-user id and registration time. The
 * one-argument constructor takes the cross id from SDKClient's user udid and passes 0 for the
 * registration time, so that form never adds "registered".
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.TelephonyUtils;

import java.util.Locale;

public final class UserInfo
extends Metric {
    private static final long serialVersionUID = 3534202138558134410L;

    public UserInfo(Context context, String crossUid, long registered) {
        super("User Info", "ui");
        Locale locale = context.getResources().getConfiguration().locale;
        // A missing locale is stored as an empty string instead of being omitted.
        this.addParameter("locale", locale == null ? "" : locale.toString());
        String carrier = TelephonyUtils.getCarrierName(context);
        if (!carrier.equals("")) {
            this.addParameter("carrier", carrier);
        }
        int networkOperator = TelephonyUtils.getNetworkOperator(context);
        // An operator value of 0 is treated as absent.
        if (networkOperator != 0) {
            this.addParameter("networkOperator", networkOperator);
        }
        this.addParameter("userAgent", System.getProperty("http.agent"));
        if (crossUid != null && !crossUid.equals("")) {
            this.addParameter("crossUid", crossUid);
        }
        // Only positive registration times are recorded.
        if (registered > 0) {
            this.addParameter("registered", registered);
        }
    }

    public UserInfo(Context context) {
        this(context, SDKClient.getInstance().getUserUdid(), 0);
    }
}
