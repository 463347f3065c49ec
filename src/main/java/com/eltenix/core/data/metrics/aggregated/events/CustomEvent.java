package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for metric Custom event
 * Implements {@link #addEntry(CustomEvent)} for adding data every event
 * Implements {@link #size()} for getting common event count
 * Implements {@link #toJSON()} for representing object as JSON
 * */
public final class CustomEvent extends AggregatedMetric<CustomEvent> {

    private static final long serialVersionUID = 1L;

    /**
     * event records grouped by event name
     */
    private HashMap<String, ArrayList<EventRecord>> entriesByName;

    /**
     * Name this metric was created with. After merging, entriesByName may hold other names as
     * well.
     */
    private String eventName;

    /** Constructs CustomEvent for event {@code eventName}
     * @param eventName - name of event will be tracked
     * @param params - parameters will be tracked with the event
     * */
    public CustomEvent(String eventName, CustomEventParams params){
        // Public callers always get tutorial set to false.
        this(eventName, params, false);
    }

    /**
     * Constructs CustomEvent for event {@code eventName}
     * @param eventName - name of event will be tracked
     * @param params - parameters will be tracked with the event
     * @param tutorial - flag passed on to the event record
     * */
    private CustomEvent(String eventName, CustomEventParams params, boolean tutorial){
        super("Custom Event", "ce");
        this.eventName = eventName;
        EventRecord entry = new EventRecord(params, tutorial);
        // Each record keeps the session that was active when it was created, not the session at
        // send time. This needs an active user on the SDKClient instance.
        entry.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getLastActivityTime());
        entriesByName = new HashMap<String, ArrayList<EventRecord>>();
        entriesByName.put(eventName, new ArrayList<EventRecord>());
        entriesByName.get(eventName).add(entry);
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    public boolean addEntry(CustomEvent entry) {
        if (entry != null) {
            for (Map.Entry<String, ArrayList<EventRecord>> ent : entry.entriesByName.entrySet()) {
                if (entriesByName.get(ent.getKey()) == null) {
                    // The incoming list object itself is stored, not a copy. A later addAll into
                    // it also changes the list held by the merged-from event.
                    entriesByName.put(ent.getKey(), ent.getValue());
                } else {
                    entriesByName.get(ent.getKey()).addAll(ent.getValue());
                }
            }
            // Returns true for any non-null argument, even one with no records.
            return true;
        }
        return false;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // Applies only to records held now. Records merged in later do not get this parameter.
        for (ArrayList<EventRecord> records : entriesByName.values()) {
            for (EventRecord record : records) {
                record.addRecordParameter(key, value);
            }
        }
    }

    @Override
    public int size() {
        int r = 0;
        // Counts records across all names, not the number of names.
        for (ArrayList<EventRecord> records : entriesByName.values()) {
            r += records.size();
        }
        return r;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();

        try {
            JSONArray eventsArray = new JSONArray();

            for (Map.Entry<String, ArrayList<EventRecord>> e : entriesByName.entrySet()) {

                JSONObject entry = new JSONObject();
                entry.put("name", UrlEncoder.identity(e.getKey(),"UTF-8"));
                JSONArray entries = new JSONArray();
                for (EventRecord record : e.getValue()) {
                    JSONObject json = record.toJSON();
                    // Record parameters such as sessionId are added to each record's JSON here.
                    putDataProperties(json, record.getRecordParameters());
                    entries.put(json);
                }
                entry.put("entries", entries);
                eventsArray.put(entry);
            }
            result.put("entries", eventsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
