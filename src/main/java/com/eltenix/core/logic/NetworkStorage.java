/*
 * Holds the server-driven sending settings: worker, batch count and time thresholds, event
 * parameter limit, session timings, config version, custom-udid flag and the exclusion rules
 * applied by isMetricAllowed and isPeopleExcluded. It is built with defaults or from a config JSON
 * object, and package setters adjust some values afterwards.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.simple.SocialConnectMetric;
import com.eltenix.core.data.metrics.simple.SocialPostMetric;
import com.eltenix.core.data.metrics.simple.TutorialMetric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkStorage
implements Serializable {
    public static final String TAG = "b";
    private static final long serialVersionUID = 5;
    /**
     * The defaults stay with the no-argument constructor or a null config; otherwise the JSON
     * constructor replaces most of them with optInt/optLong results, which are 0 when a key is
     * missing.
     */
    private int countForRequest = 10;
    private int eventParamsCount = 10;
    private HashMap<String, ArrayList<Object>> excludes;
    private boolean excludeAll;
    private String configVersion;
    private long serverTime;
    private long sessionDelay = 10;
    private long sessionTimeout = 600;
    private long aliveTimeout = 300;
    private long timeForRequest = 120;
    private boolean useCustomUDID;
    private String worker = "";

    /**
     * Keeps the field defaults and starts with an empty exclusion map.
     */
    public NetworkStorage() {
        this.excludes = new HashMap();
    }

    public NetworkStorage(JSONObject config) {
        // With a null config, every field keeps its default and excludes stays null.
        if (config == null) {
            return;
        }
        this.worker = config.optString("worker");
        // optInt yields 0 for a missing key, so a config without "countForRequest" gives 0, not
        // 10.
        this.countForRequest = config.optInt("countForRequest");
        this.timeForRequest = config.optLong("timeForRequest");
        this.eventParamsCount = config.optInt("eventParamsCount");
        this.sessionDelay = config.optLong("sessionDelay");
        this.serverTime = config.optLong("serverTime");
        // "exclude" is either "all" or a map from metric code to excluded values
        Object exclude = config.opt("exclude");
        if (exclude == null) {
            this.excludes = new HashMap();
        } else {
            // With "all", excludes stays null; isMetricAllowed and isPeopleExcluded answer before
            // reading it.
            if (exclude instanceof String && exclude.equals("all")) {
                this.excludeAll = true;
            } else if (exclude instanceof JSONObject) {
                this.excludes = new HashMap();
                JSONObject excludeObject = (JSONObject)exclude;
                Iterator<String> iterator = excludeObject.keys();
                while (iterator.hasNext()) {
                    String metricCode = iterator.next();
                    // Each exclusion value is read as a JSON array, and its entries are kept as
                    // raw objects for later equals or Integer comparison.
                    JSONArray values = excludeObject.optJSONArray(metricCode);
                    ArrayList<Object> arrayList = new ArrayList<Object>();
                    for (int i = 0; i < values.length(); ++i) {
                        arrayList.add(values.opt(i));
                    }
                    this.excludes.put(metricCode, arrayList);
                }
            }
        }
        this.configVersion = config.optString("configVersion");
        this.useCustomUDID = config.optBoolean("useCustomUDID");
        // Unlike the fields above, these two fall back to 600 and 300 when the key is missing.
        this.sessionTimeout = config.optLong("sessionTimeout", 600);
        this.aliveTimeout = config.optLong("aliveTimeout", 300);
    }

    /**
     * No entry for the metric code allows the metric, and an empty list blocks the whole code.
     * Otherwise the list is matched against one field per metric type, and types not listed here
     * are allowed.
     */
    boolean isMetricAllowed(Metric metric) {
        if (this.excludeAll) {
            return false;
        }
        String metricCode = metric.getMetricCode();
        ArrayList<Object> arrayList = this.excludes.get(metricCode);
        if (arrayList == null) {
            return true;
        }
        if (arrayList.size() == 0) {
            return false;
        }
        try {
            if (metric instanceof CustomEvent) {
                String eventName = ((CustomEvent)metric).getEventName();
                for (Object value : arrayList) {
                    if (value.equals(eventName)) {
                        return false;
                    }
                }
            } else if (metric instanceof TutorialMetric) {
                int step = ((TutorialMetric)metric).getStep();
                for (Object value : arrayList) {
                    // Entries are cast to Integer, so an exclusion list of [3] blocks step 3. A
                    // non-Integer entry throws, the catch below swallows it, and the metric is
                    // allowed.
                    if (((Integer)value).intValue() == step) {
                        return false;
                    }
                }
            } else if (metric instanceof InGamePurchaseMetric) {
                String purchaseId = ((InGamePurchaseMetric)metric).getPurchaseId();
                for (Object value : arrayList) {
                    if (value.equals(purchaseId)) {
                        return false;
                    }
                }
            } else if (metric instanceof SocialConnectMetric) {
                String networkName = ((SocialConnectMetric)metric).getNetworkName();
                if (networkName != null) {
                    for (Object value : arrayList) {
                        if (value.equals(networkName)) {
                            return false;
                        }
                    }
                }
            } else if (metric instanceof SocialPostMetric) {
                String networkName = ((SocialPostMetric)metric).getNetworkName();
                if (networkName != null) {
                    for (Object value : arrayList) {
                        if (value.equals(networkName)) {
                            return false;
                        }
                    }
                }
            }
        }
        catch (Exception ignored) {}
        return true;
    }

    long getTimeForRequestMillis() {
        // Converts seconds to milliseconds; the default 120 gives 120000.
        return this.timeForRequest * 1000;
    }

    public int getCountForRequest() {
        return this.countForRequest;
    }

    public int getEventParamsCount() {
        return this.eventParamsCount;
    }

    String getWorker() {
        return this.worker;
    }

    String getConfigVersion() {
        return this.configVersion;
    }

    void clearExcludes() {
        if (this.excludes != null) {
            this.excludes.clear();
        }
    }

    void setWorker(String worker) {
        this.worker = worker;
    }

    void setTimeForRequest(int timeForRequest) {
        this.timeForRequest = timeForRequest;
    }

    void setCountForRequest(int countForRequest) {
        this.countForRequest = countForRequest;
    }

    void setEventParamsCount(int eventParamsCount) {
        this.eventParamsCount = eventParamsCount;
    }

    public String toString() {
        return "\nNetworkStorage:\nWorker: " + this.worker;
    }

    void clearConfigVersion() {
        // Resets to an empty string only when a version was set.
        if (this.configVersion == null) {
            return;
        }
        this.configVersion = "";
    }

    boolean isUseCustomUDID() {
        return this.useCustomUDID;
    }

    void setUseCustomUDID(boolean useCustomUDID) {
        this.useCustomUDID = useCustomUDID;
    }

    long getSessionTimeout() {
        return this.sessionTimeout;
    }

    /**
     * True if everything is excluded, or if the "pl" exclude list contains this exact key.
     */
    public boolean isPeopleExcluded(String key) {
        if (this.excludeAll) {
            return true;
        }
        ArrayList<Object> arrayList = this.excludes.get("pl");
        if (arrayList != null) {
            if (arrayList.contains(key)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public long getAliveTimeoutMillis() {
        // Converts seconds to milliseconds; the default 300 gives 300000.
        return this.aliveTimeout * 1000;
    }
}
