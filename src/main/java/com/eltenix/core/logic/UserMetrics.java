/*
 * Holds one user's metrics for a level: level data with currency counters, a list of simple
 * metrics, and aggregated metrics keyed by code. addMetric routes each metric by type. An
 * aggregated metric whose code is already present is merged into the existing entry, while the
 * simple codes pt, ui, di and ai keep only their newest instance. count totals the pending
 * entries, and the copy methods build new instances through the private no-arg constructor.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UserMetrics implements Serializable {

    /**
     * Changing this value makes instances serialized before the change unreadable.
     */
    private static final long serialVersionUID = 5L;

    private LevelData levelData;
    private ArrayList<Metric> simpleMetrics;
    private HashMap<String, AggregatedMetric> aggregatedMetrics;

    private UserMetrics() {
    }

    UserMetrics(int level, boolean isNew, HashMap<String, Integer> startBalance) {
        levelData = new LevelData(level, isNew);
        levelData.setBalance(startBalance);
        simpleMetrics = new ArrayList<>();
        aggregatedMetrics = new HashMap<>();
    }

    LevelData getLevelData() {
        return levelData;
    }

    ArrayList<Metric> getSimpleMetrics() {
        return simpleMetrics;
    }

    HashMap<String, AggregatedMetric> getAggregatedMetrics() {
        return aggregatedMetrics;
    }

    /**
     * The match ignores case for both simple codes and aggregated keys; the keys are scanned
     * because the map's own lookup is case-sensitive.
     */
    boolean hasMetric(String stringMetric) {
        for (Metric metric : simpleMetrics) {
            if (metric.getMetricCode().equalsIgnoreCase(stringMetric))
                return true;
        }

        for (String key : aggregatedMetrics.keySet()) {
            if (key.equalsIgnoreCase(stringMetric))
                return true;
        }

        return false;
    }

    boolean addMetric(Metric metric) {
        if (metric instanceof AggregatedMetric) {
            String key = metric.getMetricCode();
            AggregatedMetric aggregatedMetric = (AggregatedMetric) metric;
            // When the code already exists, the new entry is merged into the stored metric and
            // addEntry's result is returned; the passed object itself is not kept.
            if (aggregatedMetrics.containsKey(key))
                return aggregatedMetrics.get(key).addEntry(aggregatedMetric);
            else
                aggregatedMetrics.put(key, aggregatedMetric);

            return true;
        } else {
            if (simpleMetrics == null)
                simpleMetrics = new ArrayList<>();

            String code = metric.getMetricCode();
            // For these four codes only the newest instance survives: tracking "di" twice leaves a
            // single "di" metric.
            if (code.equals("pt") || code.equals("ui") || code.equals("di") || code.equals("ai")) {
                if (simpleMetrics.size() > 0)
                    removeSimpleMetrics(code);
            }

            return simpleMetrics.add(metric);
        }
    }

    private void removeSimpleMetrics(String code) {
        Iterator<Metric> metrics = simpleMetrics.iterator();
        while (metrics.hasNext()) {
            Metric m = metrics.next();
            if (m.getMetricCode().equals(code)) {
                metrics.remove();
            }
        }
    }

    int count() {
        // Aggregated metrics count by their size, and level data adds one when its timestamp is
        // positive. For example, 2 simple metrics, one aggregated metric of 3 entries and a set
        // timestamp give 6.
        int result = simpleMetrics.size();

        for (AggregatedMetric metric : aggregatedMetrics.values()) {
            result += metric.size();
        }

        if (levelData.getTimestamp() > 0)
            result++;

        return result;
    }

    /**
     * The three level setters each feed a different LevelData counter: set goes to spent, add goes
     * to earned and subtract goes to bought.
     */
    void setLevelParam(String currencyName, int value) {
        this.levelData.addSpent(currencyName, value);
    }

    void addLevelParam(String currencyName, int value) {
        this.levelData.addEarned(currencyName, value);
    }

    void subtractLevelParam(String currencyName, int value) {
        this.levelData.addBought(currencyName, value);
    }

    @Override
    public String toString() {
        return "UserMetrics{" +
                "levelData=" + levelData +
                ", simpleMetrics=" + simpleMetrics +
                ", aggregatedMetrics=" + aggregatedMetrics +
                '}';
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The collections are new, but the metric objects and levelData are shared, so changing a
        // metric or a level counter affects both copies.
        UserMetrics clone = new UserMetrics();

        clone.levelData = this.levelData;

        clone.simpleMetrics = new ArrayList<>();
        clone.simpleMetrics.addAll(this.simpleMetrics);

        clone.aggregatedMetrics = new HashMap<>();
        clone.aggregatedMetrics.putAll(this.aggregatedMetrics);

        return clone;
    }

    UserMetrics copyLevelOnly() {
        UserMetrics clone = new UserMetrics();

        // Level data is taken through its copy(), and both metric collections start empty.
        clone.levelData = this.levelData.copy();

        clone.simpleMetrics = new ArrayList<>();

        clone.aggregatedMetrics = new HashMap<>();

        return clone;
    }

    void flushLevelData() {
        if (levelData != null)
            levelData.clearCounters();
    }
}
