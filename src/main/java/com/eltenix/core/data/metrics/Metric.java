/*
 * Metrics hold a fixed name and code plus a map of parameters that subclasses fill in their
 * constructors and callers extend with addParameter. Only the parameters are turned into JSON; the
 * code is what the metric is sent under.
 */
package com.eltenix.core.data.metrics;

import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A metric with its display name, its short code (the key it is sent under) and its parameters.
 */
public class Metric implements Serializable {

    private static final long serialVersionUID = 1L;

    private String metricName;
    private String metricCode;
    /**
     * Keyed by parameter name, so adding an existing key replaces its value. Every value must be
     * serializable for the metric itself to serialize.
     */
    private HashMap<String, Object> parameters = new HashMap<>();

    public Metric(String metricName, String metricCode) {
        this.metricName = metricName;
        this.metricCode = metricCode;
    }

    public String getMetricName() {
        return metricName;
    }

    public String getMetricCode() {
        return metricCode;
    }

    public void addParameter(String key, Object value) {
        parameters.put(key, value);
    }

    /**
     * The name and code are not written here. On a JSONException the error is logged and the
     * object built so far is returned, not null.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            putDataProperties(json, parameters);
        } catch (JSONException e) {
            CoreLog.e("ElteNix", "", e);
        }
        return json;
    }

    protected void putDataProperties(JSONObject json, HashMap<String, Object> properties) throws JSONException {
        for (Map.Entry<String, Object> property : properties.entrySet()) {
            // wrap turns maps, collections and arrays into their JSON forms before they are
            // stored.
            json.put(property.getKey(), JSONObject.wrap(property.getValue()));
        }
    }
}
