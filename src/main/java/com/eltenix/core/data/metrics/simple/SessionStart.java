package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/**
 * Session start metric with code "ss" and the start time in Unix seconds.
 */
public final class SessionStart extends Metric {
    private static final long serialVersionUID = 1L;

    public SessionStart(long timestamp) {
        super("Session Start", "ss");
        // Expected in Unix seconds, as getCurrentUnixTime returns; the value is sent unchanged
        // with no unit check.
        this.addParameter("timestamp", timestamp);
    }
}
