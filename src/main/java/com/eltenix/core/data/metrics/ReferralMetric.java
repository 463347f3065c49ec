/*
 * Referral metric with code "rf" and no parameters of its own.
 */
package com.eltenix.core.data.metrics;

public class ReferralMetric extends Metric {

    private static final long serialVersionUID = 1L;

    public ReferralMetric() {
        super("Referral", "rf");
    }
}
