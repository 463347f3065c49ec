/*
 * Represents a single progression occurrence: its state, its event params, start and end times and
 * free-form extra parameters. ProgressionMerger drives its life cycle by calling finish with a
 * Closing record or copyFrom with an Opened one, and ProgressionData serializes it with toJSON
 * once it is Closed.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

import org.json.JSONObject;

public class ProgressionEventRecord implements Serializable, Cloneable {

    private static final long serialVersionUID = 1L;

    private ProgressionEventState state;
    private ProgressionEventParams params;
    private long timestampStart;
    /**
     * Stays 0 until finish copies a Closing record's start time into it.
     */
    private long timestampEnd;

    private HashMap<String, Object> parameters;

    public ProgressionEventRecord(ProgressionEventParams params, ProgressionEventState state) {
        this.state = state;
        this.params = params;
        // Set at creation; when this record is a Closing one, this value becomes the end time of
        // the record it finishes.
        timestampStart = DeviceUtils.getCurrentUnixTime();
    }

    public boolean isClosed() {
        return state == ProgressionEventState.Closed;
    }

    public long getTimestampStart() {
        return timestampStart;
    }

    public JSONObject toJSON() {
        JSONObject obj = params.toJSON();
        // Start 100 and end 160 give 60, which is written only if the params hold no non-zero
        // duration of their own. Before finish the end is 0, so the difference is negative and
        // nothing is added.
        long duration = timestampEnd - timestampStart;
        JSONObject p = obj.optJSONObject("params");
        if (p.optLong("duration", 0) == 0 && duration > 0)
            try {
                p.put("duration", duration);
            } catch (Exception e) {
            }
        return obj;
    }

    /**
     * The end time is the Closing record's creation time, not the time it is merged in.
     */
    public void finish(ProgressionEventRecord finishRecord) {
        state = ProgressionEventState.Closed;
        // The closing record's params are merged into this record's params before the end time is
        // taken.
        params.merge(finishRecord.params);
        timestampEnd = finishRecord.timestampStart;
    }

    public ProgressionEventState getState() {
        return state;
    }

    public void copyFrom(ProgressionEventRecord other) {
        state = other.state;
        // The params object becomes shared with the other record. timestampEnd and the extra
        // parameters keep their current values.
        params = other.params;
        timestampStart = other.timestampStart;
    }

    @Override
    public String toString() {
        return "ProgressionEventRecord{" +
                "eventState=" + state +
                ", params=" + params +
                ", timestampStart=" + timestampStart +
                ", timestampEnd=" + timestampEnd +
                '}';
    }

    public void addParameter(String key, Object val){
        // Created on first use, and getParameters does the same, so callers never get null.
        if (parameters == null)
            parameters = new HashMap<String, Object>();
        parameters.put(key, val);
    }

    public HashMap<String, Object> getParameters() {
        if (parameters == null)
            parameters = new HashMap<String, Object>();
        return parameters;
    }
}
