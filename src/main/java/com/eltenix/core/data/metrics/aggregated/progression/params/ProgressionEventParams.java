package com.eltenix.core.data.metrics.aggregated.progression.params;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Params of a progression event. The params given when it finishes are merged into those given when it started.
 */
public class ProgressionEventParams implements Serializable {

    private static final long serialVersionUID = 1L;

    private HashMap<String, Object> params = new HashMap<>();

    public void merge(ProgressionEventParams other) {
        // Keys present in both take the other's value, so the finish params override the start
        // params. A null other throws.
        params.putAll(other.params);
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The map is nested under "params", for example {"params":{"level":3}}.
            json.put("params", new JSONObject(params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
