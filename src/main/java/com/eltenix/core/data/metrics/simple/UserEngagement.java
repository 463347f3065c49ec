package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/**
 * Engagement metric with code "ue": seconds spent in the app.
 */
public final class UserEngagement extends Metric {
    private static final long serialVersionUID = 1L;

    public UserEngagement(long length) {
        super("User Engagement", "ue");
        // Seconds; sent as given, with no check for negative values.
        this.addParameter("length", length);
    }
}
