package com.eltenix.core.data.metrics.simple;

import com.eltenix.core.data.metrics.Metric;

/**
 * Tutorial metric with code "tr" and the step reached.
 */
public final class TutorialMetric extends Metric {
    private static final long serialVersionUID = 1L;

    private int step;

    public TutorialMetric(int step) {
        super("Tutorial", "tr");
        this.step = step;
        // Sent as given under "step"; there is no range check.
        this.addParameter("step", step);
    }

    public int getStep() {
        return step;
    }
}
