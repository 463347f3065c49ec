package com.eltenix.core.logic.people;

import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.aggregated.people.AggregatedBundle;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A player's people data waiting to be sent, as one bundle that each change is merged into.
 */
public class PeopleData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Null while nothing waits; set starts it and getPendingMetric clears it.
     */
    private AggregatedBundle pending;

    public void setGender(Gender gender) {
        set("gender", gender.name().toLowerCase());
    }

    public void setAge(int age) {
        set("age", age);
    }

    public boolean hasData() {
        return pending != null;
    }

    /**
     * Hands the pending bundle over for sending and starts empty again; null when nothing is pending.
     */
    public AggregatedBundle getPendingMetric() {
        AggregatedBundle metric = pending;
        // A second call returns null until another set.
        pending = null;
        return metric;
    }

    // A key the balancer's config excludes is not recorded.
    private void set(String key, Object value) {
        // Before the balancer answers there is no network storage, so no key is excluded yet.
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();
        if (networkStorage != null && networkStorage.isPeopleExcluded(key)) {
            return;
        }
        HashMap<String, Object> data = new HashMap<>();
        data.put(key, value);
        AggregatedBundle bundle = new AggregatedBundle(data);
        if (pending == null) {
            pending = bundle;
        } else {
            pending.mergeMetric(bundle);
        }
    }
}
