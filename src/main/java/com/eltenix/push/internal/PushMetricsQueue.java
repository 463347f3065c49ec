/*
 * Keeps push-related metrics in a persisted list under the "MetricsSender" key until the SDK can
 * take them. queueMetric appends a metric and saves the list. flushQueuedMetrics hands the list to
 * the SDK client and then saves it empty.
 */
package com.eltenix.push.internal;

import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;

import java.util.ArrayList;

public class PushMetricsQueue {

    public static void flushQueuedMetrics(Context context) {
        SDKClient client = SDKClient.getInstance();
        // If the client has no users storage yet, the queue is left intact for a later flush.
        if (client.getUsersStorages() != null) {
            ArrayList<Metric> queuedMetrics = IOUtils.loadStorage(context, ArrayList.class, "MetricsSender", false);
            if (queuedMetrics.size() > 0) {
                for (Metric metric : queuedMetrics) {
                    client.addMetric(metric);
                }
                queuedMetrics.clear();
                IOUtils.saveStorage(context, queuedMetrics, "MetricsSender", false);
            }
        }
    }

    public static void queueMetric(Context context, Metric metric) {
        ArrayList<Metric> metrics = IOUtils.loadStorage(context, ArrayList.class, "MetricsSender", false);
        // A new "pt" metric first drops every queued "pt" metric and any metric with a null code.
        // Example: [pt, x, null] plus pt becomes [x, pt].
        if (metric.getMetricCode().equals("pt")) {
            ArrayList<Metric> toRemove = new ArrayList<>();
            for (Metric val : metrics) {
                String code = val.getMetricCode();
                if (code != null && !code.equals("pt"))
                    continue;
                toRemove.add(val);
            }
            metrics.removeAll(toRemove);
        }
        metrics.add(metric);
        IOUtils.saveStorage(context, metrics, "MetricsSender", false);
    }
}
