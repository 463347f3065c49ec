/*
 * Records a post to a social network. The network name is kept both as a field for reading back
 * and as the "network" parameter that is sent.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/**
 * Social post metric with code "sp" and the network's name.
 */
public final class SocialPostMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private String networkName;

    public SocialPostMetric(String networkName) {
        super("Social Post", "sp");
        this.networkName = networkName;
        this.addParameter("network", networkName);
    }

    public String getNetworkName() {
        return networkName;
    }
}
