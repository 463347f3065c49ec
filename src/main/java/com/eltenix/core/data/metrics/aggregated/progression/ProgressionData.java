/*
 * Accumulates progression events per event name, each name holding a list of records that move
 * from Opened to Closed once a Closing record is merged in. New events arrive as single-record
 * instances, and addEntry folds them into this one through ProgressionMerger, which pairs Closing
 * records with pending Opened ones and hands back the map. Only Closed records count toward size
 * and reach JSON. extractClosed moves them into a separate instance, and removeOpened drops the
 * pending ones. Every routine here that empties a name's list also removes the name.
 */
package com.eltenix.core.data.metrics.aggregated.progression;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressionData extends AggregatedMetric {

    public static final long serialVersionUID = 1L;
    /**
     * Maps each event name to its records. CopyOnWriteArrayList lets the loops below iterate a
     * list while removeAll rewrites it, and mergeMetric replaces this reference with the merger's
     * result.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>> records = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>>();

    @Override
    public boolean addEntry(Metric metric) {
        // Any metric that is not a ProgressionData fails the cast with a ClassCastException, and
        // the result is always true.
        return mergeMetric((ProgressionData) metric);
    }

    public ProgressionData() {
        // With null params no record is created, so this builds an empty container without
        // touching SDKClient; extractClosed uses it to hold the records it moves.
        this(null, null, null);
    }

    /**
     * A non-null params yields exactly one record under eventName in the given state. A null
     * params leaves the map empty whatever the other arguments are.
     */
    public ProgressionData(String eventName, ProgressionEventParams params, ProgressionEventState eventState) {
        super("Progression Event", "pe");

        if (params != null) {
            ProgressionEventRecord progressionEventRecord = new ProgressionEventRecord(params, eventState);
            // The session id is the active data storage's last activity time, so SDKClient and its
            // storages have to be set up before such an event is built.
            progressionEventRecord.addParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getLastActivityTime());
            CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = new CopyOnWriteArrayList<ProgressionEventRecord>();
            eventRecords.add(progressionEventRecord);
            records.put(eventName, eventRecords);
        }
    }

    public boolean mergeMetric(ProgressionData progressionData) {
        // The merger edits this map in place and also removes the records it consumes from the
        // argument's lists, so the argument is not reusable afterwards.
        ProgressionMerger merger = new ProgressionMerger(records, progressionData.records);
        records = merger.merge();
        return true;
    }

    @Override
    public int size() {
        // Counts only Closed records, the same set writeEntries serializes; a name holding two
        // Closed records and one Opened record contributes 2.
        int size = 0;
        for (CopyOnWriteArrayList<ProgressionEventRecord> eventRecords : records.values()) {
            for (ProgressionEventRecord eventRecord : eventRecords) {
                if (eventRecord.isClosed())
                    size++;
            }
        }

        return size;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            JSONArray entries = new JSONArray();
            // Serializing keeps the written records, so a storage whose send failed writes them
            // again. Names left with no records are dropped.
            for (Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> it = records.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = it.next();
                writeEntries(entries, entry.getKey(), entry.getValue());
                if (entry.getValue().size() == 0)
                    it.remove();
            }
            json.put("entries", entries);
        } catch (Exception e) {
            // On failure the trace is printed and the object is returned as built so far, without
            // an "entries" key.
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Each Closed record becomes one flat entry: its params JSON plus the URL-encoded event name
     * as "id", its start time as "timestamp" and its extra parameters added by putDataProperties.
     * Records in any other state are skipped.
     */
    private void writeEntries(JSONArray entries, String eventName, CopyOnWriteArrayList<ProgressionEventRecord> eventRecords) throws JSONException {
        for (ProgressionEventRecord record : eventRecords) {
            if (record.isClosed()) {
                JSONObject json = record.toJSON();
                json.put("id", UrlEncoder.encode(eventName, "UTF-8"));
                json.put("timestamp", record.getTimestampStart());
                putDataProperties(json, record.getParameters());
                entries.put(json);
            }
        }
    }

    /**
     * Lists a name once if it has at least one Opened record; the break stops after the first
     * match, so [Opened, Opened] under "level1" yields ["level1"], not two copies.
     */
    public ArrayList<String> getOpenedEventNames() {
        if (records == null)
            records = new ConcurrentHashMap<String, CopyOnWriteArrayList<ProgressionEventRecord>>();

        ArrayList<String> result = new ArrayList<String>();
        for (Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry : records.entrySet()) {
            for (ProgressionEventRecord record : entry.getValue()) {
                if (record.getState() == ProgressionEventState.Opened) {
                    result.add(entry.getKey());
                    break;
                }
            }
        }
        return result;
    }

    public void removeOpened() {
        for (Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> it = records.entrySet().iterator(); it.hasNext(); ) {
            CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = it.next().getValue();
            // Matches are collected first and removed in one removeAll after the scan of this
            // list.
            List<ProgressionEventRecord> recordsToDelete = new ArrayList<ProgressionEventRecord>();
            for (ProgressionEventRecord record : eventRecords) {
                if (record.getState() == ProgressionEventState.Opened)
                    recordsToDelete.add(record);
            }
            eventRecords.removeAll(recordsToDelete);
            if (eventRecords.size() == 0)
                it.remove();
        }
    }

    /**
     * Moves every Closed record into a new instance under the same names, deleting them and any
     * emptied names from this one. It returns null when nothing was Closed. For example
     * {"a":[Closed, Opened]} leaves {"a":[Opened]} here and returns {"a":[Closed]}.
     */
    public ProgressionData extractClosed() {
        ProgressionData progressionData = new ProgressionData();
        try {
            for (Iterator<Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>>> it = records.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, CopyOnWriteArrayList<ProgressionEventRecord>> entry = it.next();
                CopyOnWriteArrayList<ProgressionEventRecord> eventRecords = entry.getValue();
                List<ProgressionEventRecord> recordsToDelete = new ArrayList<ProgressionEventRecord>();
                String eventName = entry.getKey();
                for (ProgressionEventRecord record : eventRecords) {
                    if (record.isClosed()) {
                        // The result's list for a name is created only when its first Closed
                        // record is found, so names without Closed records never appear in it.
                        if (progressionData.records.get(eventName) == null)
                            progressionData.records.put(eventName, new CopyOnWriteArrayList<ProgressionEventRecord>());
                        progressionData.records.get(eventName).add(record);
                        recordsToDelete.add(record);
                    }
                }
                eventRecords.removeAll(recordsToDelete);
                if (eventRecords.size() == 0)
                    it.remove();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (progressionData.records.size() > 0)
            return progressionData;
        return null;
    }
}
