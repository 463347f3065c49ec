/*
 * Collects one user's metrics into UserMetrics buckets keyed by the level number as a string, and
 * renders them as a JSON object of levels. addMetricInProgress tags a metric with in-progress
 * names and checks it against SDKClient's NetworkStorage. It then files accepted metrics under
 * their level, creating the bucket if needed. setLevel keeps a bucket for the given level and the
 * next, and the addEarned, addSpent and addBought methods write into that next bucket. Only
 * addMetric, addMetricInProgress and size are synchronized.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.people.AggregatedBundle;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.utils.codec.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Per-user batch of metrics grouped by level, keyed by the level number as a string; count tracks
 * how many metrics were accepted and levels were set as new.
 */
public class MetricsStorage
implements Serializable {
    public static final String NAME = "MetricsStorage";
    private static final long serialVersionUID = 5;
    private int count;
    private HashMap<String, UserMetrics> levels;
    private String prevUserId;
    private String userId;

    /**
     * Leaves buckets "1" and "2", because setLevel also creates the following level.
     */
    public MetricsStorage() {
        this.levels = new HashMap();
        this.count = 0;
        this.setLevel(1, null, false);
    }

    /**
     * MetricsStorage(5) ends with buckets 1, 2, 5 and 6.
     */
    public MetricsStorage(int level) {
        this();
        this.setLevel(level, null, false);
    }

    synchronized boolean addMetric(int level, Metric metric) {
        return this.addMetricInProgress(level, metric, null);
    }

    synchronized boolean addMetricInProgress(int level, Metric metric, ArrayList<String> inProgress) {
        if (metric == null) {
            return false;
        }
        // Names are URL-encoded as UTF-8. The tag is attached before the allow check, so a
        // rejected metric still carries it.
        if (inProgress != null && inProgress.size() > 0) {
            ArrayList encoded = new ArrayList();
            for (String name : inProgress) {
                encoded.add(UrlEncoder.encode(name, "UTF-8"));
            }
            if (metric instanceof AggregatedMetric) {
                ((AggregatedMetric)metric).addRecordParameter("inProgress", encoded);
            } else {
                metric.addParameter("inProgress", encoded);
            }
        }
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        // Without a NetworkStorage from SDKClient every metric is rejected.
        if (networkStorage != null && networkStorage.isMetricAllowed(metric)) {
            String key = String.valueOf(level);
            // A bucket created here is not new and has no balance.
            if (this.levels.get(key) == null) {
                this.levels.put(key, new UserMetrics(level, false, null));
            }
            boolean added = this.levels.get(key).addMetric(metric);
            boolean isCustomEvent = metric instanceof CustomEvent;
            if (added) {
                CoreLog.i("ElteNix", new StringBuilder().append("Event Add: ").append(metric.getMetricName())
                        .append(isCustomEvent ? " '" + ((CustomEvent)metric).getEventName() + "'" : "").toString());
            } else {
                CoreLog.i("ElteNix", "Failed add " + metric.getMetricName() + " event");
            }
            // The count grows only for metrics the bucket accepted.
            if (added) {
                ++this.count;
            }
            return added;
        }
        return false;
    }

    boolean containsMetricCode(String metricCode) {
        for (Map.Entry<String, UserMetrics> entry : this.levels.entrySet()) {
            if (entry.getValue().hasMetric(metricCode)) {
                return true;
            }
        }
        return false;
    }

    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            for (Map.Entry<String, UserMetrics> entry : this.levels.entrySet()) {
                LevelData levelData = entry.getValue().getLevelData();
                ArrayList<Metric> simpleMetrics = entry.getValue().getSimpleMetrics();
                HashMap<String, AggregatedMetric> aggregatedMetrics = entry.getValue().getAggregatedMetrics();
                // Levels with no metrics and no timestamped level data are skipped.
                if (entry.getValue().count() == 0) continue;
                JSONObject levelJson = new JSONObject();
                // Writes nothing when the level's timestamp is 0.
                this.putLevelData(levelJson, levelData);
                JSONObject events = new JSONObject();
                if (simpleMetrics.size() > 0) {
                    for (Metric metric : simpleMetrics) {
                        // Simple metrics are grouped into one array per metric code, so two "di"
                        // metrics give "di": [first, second].
                        if (!events.has(metric.getMetricCode())) {
                            events.put(metric.getMetricCode(), new JSONArray());
                        }
                        events.getJSONArray(metric.getMetricCode()).put(metric.toJSON());
                    }
                }
                if (aggregatedMetrics.size() > 0) {
                    for (Map.Entry<String, AggregatedMetric> aggregatedEntry : aggregatedMetrics.entrySet()) {
                        AggregatedMetric aggregatedMetric = aggregatedEntry.getValue();
                        // An aggregated metric is skipped when simple metrics already used its
                        // code in this level. Otherwise only its "entries" value is written.
                        if (events.has(aggregatedMetric.getMetricCode())) continue;
                        events.put(aggregatedMetric.getMetricCode(), aggregatedMetric.toJSON().get("entries"));
                    }
                }
                if (events.length() > 0) {
                    levelJson.put("events", events);
                }
                // Levels that produced an empty object are left out of the result.
                if (levelJson.length() <= 0) continue;
                result.put(entry.getKey(), levelJson);
            }
        }
        catch (Exception exception) {
            CoreLog.e("MetricsStorage", "", exception);
        }
        return result;
    }

    /**
     * After the timestamp, writes sessionId when non-zero and each non-empty counter map with
     * URL-encoded names. A zero timestamp suppresses all of these, counters included.
     */
    private void putLevelData(JSONObject json, LevelData levelData) throws Exception {
        if (levelData.getTimestamp() == 0) {
            return;
        }
        json.put("timestamp", levelData.getTimestamp());
        if (levelData.getSessionId() != 0) {
            json.put("sessionId", levelData.getSessionId());
        }
        if (levelData.getBalance().size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getBalance().entrySet()) {
                jsonObject.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            json.put("balance", jsonObject);
        }
        if (levelData.getEarned().size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getEarned().entrySet()) {
                jsonObject.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            json.put("earned", jsonObject);
        }
        if (levelData.getSpent().size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getSpent().entrySet()) {
                jsonObject.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            json.put("spent", jsonObject);
        }
        if (levelData.getBought().size() > 0) {
            JSONObject jsonObject = new JSONObject();
            for (Map.Entry<String, Integer> entry : levelData.getBought().entrySet()) {
                jsonObject.put(UrlEncoder.encode(entry.getKey(), "UTF-8"), entry.getValue());
            }
            json.put("bought", jsonObject);
        }
    }

    public synchronized int size() {
        return this.count;
    }

    // Makes sure both the given level and the next one exist.
    public void setLevel(int level, HashMap<String, Integer> balance, boolean isNew) {
        // For level 3, keys "3" and "4" are ensured; "4" is created not new and without balance
        // when missing.
        String key = String.valueOf(level);
        String nextKey = String.valueOf(level + 1);
        if (!this.levels.containsKey(key)) {
            this.levels.put(key, new UserMetrics(level, isNew, balance));
        } else {
            // On an existing bucket setNew can only turn the flag on, and setBalance ignores a
            // null balance.
            this.levels.get(key).getLevelData().setNew(isNew);
            this.levels.get(key).getLevelData().setBalance(balance);
        }
        if (!this.levels.containsKey(nextKey)) {
            this.levels.put(nextKey, new UserMetrics(level + 1, false, null));
        }
        // Counts every call with isNew true, even when the level was already new.
        if (isNew) {
            ++this.count;
        }
    }

    /**
     * Writes into the bucket for level + 1. That bucket must already exist, as setLevel(level)
     * guarantees; otherwise get returns null.
     */
    void addEarned(int level, int amount, String name) {
        level = level + 1;
        this.levels.get(String.valueOf(level)).addLevelParam(name, amount);
    }

    /**
     * Targets the same level + 1 bucket as addEarned, through setLevelParam.
     */
    void addSpent(int level, int amount, String name) {
        level = level + 1;
        this.levels.get(String.valueOf(level)).setLevelParam(name, amount);
    }

    /**
     * Targets the same level + 1 bucket, through subtractLevelParam.
     */
    void addBought(int level, int amount, String name) {
        level = level + 1;
        this.levels.get(String.valueOf(level)).subtractLevelParam(name, amount);
    }

    /**
     * For every level above the given one, replaces this storage's bucket with the other storage's
     * copyLevelOnly result; lower levels are untouched.
     */
    void copyLevelsAbove(int level, MetricsStorage metricsStorage) {
        for (Map.Entry<String, UserMetrics> entry : metricsStorage.levels.entrySet()) {
            if (entry.getValue().getLevelData().getLevel() <= level) continue;
            UserMetrics copy = entry.getValue().copyLevelOnly();
            this.levels.put(entry.getKey(), copy);
        }
    }

    public String toString() {
        return "MetricsStorage{userMetrics=" + this.levels + '}';
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public String getPrevUserId() {
        return this.prevUserId;
    }

    // Moves the "pl" metrics of the other storage into this one, merging per level.
    public void absorbPeopleData(MetricsStorage metricsStorage) {
        // A storage without any "pl" metric is left alone.
        if (!metricsStorage.containsMetricCode("pl")) {
            return;
        }
        for (Map.Entry<String, UserMetrics> entry : metricsStorage.levels.entrySet()) {
            String key = entry.getKey();
            UserMetrics userMetrics = entry.getValue();
            AggregatedBundle aggregatedBundle = (AggregatedBundle)userMetrics.getAggregatedMetrics().get("pl");
            if (aggregatedBundle == null) continue;
            // The source bucket loses its "pl" entry, so the data remains only in this storage
            // afterwards.
            userMetrics.getAggregatedMetrics().remove("pl");
            UserMetrics target = this.levels.get(key);
            if (target == null) {
                target = new UserMetrics(userMetrics.getLevelData().getLevel(), false, null);
                this.levels.put(key, target);
            }
            // Merges into an existing "pl" metric, or else adds the bundle directly. This path
            // bypasses the NetworkStorage check and does not change count.
            if (target.getAggregatedMetrics().containsKey("pl")) {
                ((AggregatedBundle)target.getAggregatedMetrics().get("pl")).mergeMetric(aggregatedBundle);
                continue;
            }
            target.addMetric(aggregatedBundle);
        }
    }

    void clearLevelCounters() {
        for (UserMetrics userMetrics : this.levels.values()) {
            userMetrics.flushLevelData();
        }
    }
}
