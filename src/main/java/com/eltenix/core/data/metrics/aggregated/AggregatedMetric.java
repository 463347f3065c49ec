package com.eltenix.core.data.metrics.aggregated;

import com.eltenix.core.data.metrics.Metric;

/**
 * A metric that later metrics of the same code are merged into, so one object holds many entries.
 */
public abstract class AggregatedMetric<T extends Metric> extends Metric {

    private static final long serialVersionUID = 1L;

    public AggregatedMetric(String metricName, String metricCode) {
        super(metricName, metricCode);
    }

    public abstract boolean addEntry(T entry);

    /**
     * Counts held entries, not parameters.
     */
    public abstract int size();

    /**
     * Adds a parameter to the entries held now; metrics without per-entry parameters keep it on the metric.
     */
    public void addRecordParameter(String key, Object value) {
        // A repeated key replaces the earlier value on the metric.
        addParameter(key, value);
    }
}
