/*
 * A record is built inside its package, stamped with the creation time in Unix seconds, and turned
 * into JSON with its timestamp, a tutorial flag only when set, and its params merged into one
 * object. Record parameters are kept apart from that JSON and reached through the map getter.
 */
package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One occurrence of a custom event: its params, creation time and record parameters such as sessionId.
 */
public final class EventRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private CustomEventParams params;
    private boolean tutorial;
    private long timestamp;
    /**
     * Not written by toJSON; getRecordParameters returns this same map, so changes made through it
     * land here.
     */
    private HashMap<String, Object> recordParameters = new HashMap<>();

    EventRecord(CustomEventParams params, boolean tutorial) {
        this.params = params;
        this.tutorial = tutorial;
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    void addRecordParameter(String key, Object value) {
        recordParameters.put(key, value);
    }

    HashMap<String, Object> getRecordParameters() {
        return recordParameters;
    }

    /**
     * Example: tutorial false with number param "lvl" 3 and string param "mode" "hard" gives
     * {"timestamp":t,"params":{"lvl":3,"mode":"hard"}}.
     */
    JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        if (tutorial) {
            json.put("tutorial", true);
        }
        // Null params or params with no entries leave out the "params" key entirely.
        if (params != null && params.paramCount() > 0) {
            JSONObject values = new JSONObject();
            // Number, long and string params are merged in that order, so a key present in more
            // than one map ends with the string value.
            for (Map.Entry<String, Number> entry : params.getNumberParams().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, Long> entry : params.getLongParams().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            for (Map.Entry<String, String> entry : params.getStringParams().entrySet()) {
                values.put(entry.getKey(), entry.getValue());
            }
            json.put("params", values);
        }
        return json;
    }
}
