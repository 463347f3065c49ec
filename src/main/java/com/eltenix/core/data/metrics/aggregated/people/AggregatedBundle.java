/*
 * A "People" metric that queues PeopleEntry records and merges new bundles into them. mergeMetric
 * folds consecutive data maps into the last entry. An entry with null data clears the list, so
 * only a cheater-only copy of the previous data survives, placed after it. toJSON writes each
 * entry with its encoded data, timestamp and properties.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AggregatedBundle extends AggregatedMetric {
    private CopyOnWriteArrayList<PeopleEntry> entries = new CopyOnWriteArrayList<>();

    @Override
    public boolean addEntry(Metric entry) { return mergeMetric((AggregatedBundle) entry); }

    public AggregatedBundle(HashMap<String, Object> data) {
        super("People","pl");
        // The list starts with one entry, and the clear in mergeMetric is always followed by an
        // add, so the get(size - 1) below always has an element.
        entries.add(new PeopleEntry(data));
    }

    @Override
    public int size(){
        return entries.size();
    }

    public boolean mergeMetric(AggregatedBundle other)
    {
        if(other != null)
        {
            // CopyOnWriteArrayList iterators are snapshots, so clearing and adding inside this
            // loop is allowed even when other is this.
            for(PeopleEntry entry:other.entries)
            {
                // Trace: [{a:1}] merged with [{b:2}] gives [{a:1,b:2}]. Then a null-data entry
                // gives [null, {}], because there is no "cheater" key. Then {c:3} merges into the
                // last entry, giving [null, {c:3}].
                PeopleEntry last = entries.get(entries.size() - 1);
                if(entry.getData() == null)
                {
                    PeopleEntry copy = null;
                    // Only the last entry's result survives the loop. copyCheaterOnly returns null
                    // for a null-data entry, so no copy is added after it.
                    for(PeopleEntry e:entries)
                        copy = e.copyCheaterOnly();
                    entries.clear();
                    entries.add(entry);
                    if(copy!=null)
                        entries.add(copy);
                }
                else if(last.getData() == null)
                {
                    entries.add(entry);
                }
                else
                {
                    last.mergeData(entry.getData());
                }

            }
            return true;
        }
        else
            return false;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        // The property is set on every queued entry, and an existing value under the same key is
        // replaced.
        for (PeopleEntry entry:entries) {
            entry.addProperty(key,value);
        }
    }

    @Override
    public JSONObject toJSON()
    {
        JSONObject object = new JSONObject();
        try
        {
            JSONArray jsonEntries = new JSONArray();
            for(PeopleEntry entry:entries)
            {
                JSONObject jsonEntry = new JSONObject();
                if(entry.getData() == null)
                    jsonEntry.put("data", JSONObject.NULL);
                else
                {
                    HashMap<String, Object> source = entry.getData();
                    HashMap<String, Object> dict = new HashMap<>();
                    for(Map.Entry<String, Object> kv:source.entrySet())
                    {
                        String key = UrlEncoder.identity(kv.getKey(), "UTF-8");
                        // The string "[eltenix_null]" used as a value is sent as JSON null rather
                        // than as text.
                        if(kv.getValue().equals("[eltenix_null]"))
                            dict.put(key, JSONObject.NULL);
                        else if(kv.getValue() instanceof String)
                        {
                            String value = (String)kv.getValue();
                            dict.put(key, UrlEncoder.identity(value, "UTF-8"));
                        }
                        else if(kv.getValue() instanceof Collection<?>)
                        {
                            Collection vals = ((Collection) kv.getValue());
                            ArrayList<Object> value = new ArrayList<>();
                            for (Object val : vals) {
                                if (val instanceof String) {
                                    String value_ = (String) val;
                                    value.add(UrlEncoder.identity(value_, "UTF-8"));
                                } else {
                                    value.add(val);
                                }
                            }
                            dict.put(key, value);
                        }
                        else
                            dict.put(key, kv.getValue());
                    }
                    jsonEntry.put("data", new JSONObject(dict));
                }
                jsonEntry.put("timestamp", entry.getTimestamp());
                // Properties are written onto the same JSON object as "data" and "timestamp" by
                // the inherited putDataProperties.
                putDataProperties(jsonEntry, entry.getProperties());
                jsonEntries.put(jsonEntry);
            }
            object.put("entries", jsonEntries);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
