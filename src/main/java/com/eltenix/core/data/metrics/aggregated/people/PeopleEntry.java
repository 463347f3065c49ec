/*
 * A serializable record of one people update: the data map, a creation timestamp and a lazily
 * created properties map. AggregatedBundle keeps these in a list and merges new data into them.
 */
package com.eltenix.core.data.metrics.aggregated.people;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class PeopleEntry  implements Serializable {
    private static final long serialVersionUID = 0L;
    private HashMap<String, Object> data;
    private HashMap<String, Object> properties;
    private long timestamp;

    public PeopleEntry(HashMap<String, Object> data)
    {
        // The map passed in is kept as is, so later changes by the caller show up in this entry.
        this.data = data;
        timestamp = DeviceUtils.getCurrentUnixTime();
        properties = new HashMap<>();
    }

    public HashMap<String, Object> getData()
    {
        return data;
    }

    public void mergeData(HashMap<String, Object>otherData)
    {
        // A null map turns this entry into a null-data entry; otherwise putAll overwrites keys
        // that already exist.
        if(otherData == null)
            data = null;
        else
            data.putAll(otherData);
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    /**
     * Returns null for a null-data entry. Otherwise it returns a new entry with a fresh timestamp,
     * holding only "cheater" when that key has a non-null value, else an empty map.
     */
    public PeopleEntry copyCheaterOnly()
    {
        if(data != null)
        {
            HashMap<String, Object> cheaterData = new HashMap<>();
            if(this.data.get("cheater") != null)
                cheaterData.put("cheater", this.data.get("cheater"));
            return new PeopleEntry(cheaterData);
        }
        return null;
    }

    public void addProperty(String key, Object value)
    {
        if(properties == null)
            properties = new HashMap<>();
        properties.put(key, value);
    }

    public HashMap<String, Object> getProperties()
    {
        // Creates the map on demand, so callers never receive null.
        if(properties == null)
            properties = new HashMap<>();
        return properties;
    }
}
