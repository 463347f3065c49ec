/*
 * The three values are read once in the constructor and fixed from then on.
 */
package com.eltenix.core.data.metrics.simple;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.AppUtils;

/**
 * Application metric with code "ai": package, app version and SDK version.
 */
public final class ApplicationInfo extends Metric {
    private static final long serialVersionUID = 1L;

    public ApplicationInfo(Context context) {
        super("Application Info", "ai");
        this.addParameter("packageName", context.getPackageName());
        // Null when the package info cannot be read, as AppUtils returns.
        this.addParameter("appVersion", AppUtils.getAppVersion(context));
        this.addParameter("sdkVersion", ElteNix.getSdkVersion());
    }
}
