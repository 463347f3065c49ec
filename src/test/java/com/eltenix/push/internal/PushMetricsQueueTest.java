/*
 * Checks that queueing a metric whose second argument, here "pt", is already queued removes the
 * older entry and appends the new one after the others.
 */
package com.eltenix.push.internal;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.utils.IOUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushMetricsQueueTest {

    @Test
    public void queuedPushTokenMetricReplacesTheOlderOne() {
        Application app = RuntimeEnvironment.getApplication();
        PushMetricsQueue.queueMetric(app, new Metric("old token", "pt"));
        PushMetricsQueue.queueMetric(app, new Metric("opened", "po"));
        PushMetricsQueue.queueMetric(app, new Metric("new token", "pt"));

        // The queue is read back from the "MetricsSender" storage, so the order checked is what
        // queueMetric saved.
        ArrayList<Metric> queued = IOUtils.loadStorage(app, ArrayList.class, "MetricsSender", false);
        assertEquals(2, queued.size());
        // "opened" coming first shows the new token is appended at the end, not put where the old
        // one stood.
        assertEquals("opened", queued.get(0).getMetricName());
        assertEquals("new token", queued.get(1).getMetricName());
    }
}
