/*
 * Records a connection to a social network. The network name is kept both as a field for reading
 * back and as the "network" parameter that is sent.
 */
package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/**
 * Social connect metric with code "sc" and the network's name.
 */
public final class SocialConnectMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private String networkName;

    public SocialConnectMetric(String networkName) {
        super("Social Connect", "sc");
        this.networkName = networkName;
        this.addParameter("network", networkName);
    }

    public String getNetworkName() {
        return networkName;
    }
}
