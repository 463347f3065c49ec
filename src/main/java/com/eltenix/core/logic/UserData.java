/*
 * Keeps one user's state: identifiers, level, session and activity times, people and progression
 * data, referral, processed codes, applied ids and a queue of MetricsStorage batches. addStorage
 * appends to the queue with a cap of 100, prependStorages puts batches back at the front, and
 * drainStorages takes them all at once. These three are synchronized with each other. People and
 * progressions are recreated when null, so getPeople and the progression methods never work on a
 * null object.
 */
package com.eltenix.core.logic;

import com.eltenix.core.data.metrics.ReferralMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionData;
import com.eltenix.core.logic.people.PeopleData;

import java.io.Serializable;
import java.util.ArrayList;

public class UserData
implements Serializable {
    public static final String TAG = "a";
    private static final long serialVersionUID = 2;
    private ArrayList<Integer> appliedIds;
    private String customUdid;
    private boolean isActive;
    private boolean isPending = false;
    private long lastActivityTime;
    private long lastEventTime;
    private int level = 1;
    private PeopleData people;
    private String prevUdid;
    private ProgressionData progressions;
    private ArrayList<String> processedCodes;
    private ReferralMetric referral;
    private long sessionEndTime;
    private long sessionStartTime;
    private ArrayList<MetricsStorage> storages;
    private String udid;
    private String userId = "";
    private long userStartTime;

    public UserData() {
        this.storages = new ArrayList();
        this.processedCodes = new ArrayList();
        this.appliedIds = new ArrayList();
        this.people = new PeopleData();
        this.progressions = new ProgressionData();
    }

    /**
     * Skips batches holding an "al" metric and inserts the rest in order ahead of the queue. A
     * queue [C] with list [A, B] becomes [A, B, C]. No cap is applied here.
     */
    synchronized void prependStorages(ArrayList<MetricsStorage> list) {
        ArrayList<MetricsStorage> arrayList = new ArrayList<MetricsStorage>();
        for (MetricsStorage metricsStorage : list) {
            if (metricsStorage.containsMetricCode("al")) continue;
            arrayList.add(metricsStorage);
        }
        this.storages.addAll(0, arrayList);
    }

    synchronized void addStorage(MetricsStorage metricsStorage) {
        // At 100 entries the oldest batch is dropped before appending, so this path keeps the
        // queue at most 100.
        if (this.storages.size() >= 100) {
            this.removeOldestStorage();
        }
        this.storages.add(metricsStorage);
    }

    void addAppliedId(int id) {
        this.appliedIds.add(id);
    }

    private void removeOldestStorage() {
        if (this.storages.size() == 0) {
            return;
        }
        this.storages.remove(0);
    }

    public int getLevel() {
        return this.level;
    }

    /**
     * Reports people data as 1 or 0.
     */
    int hasPeopleData() {
        if (this.people != null && this.people.hasData()) {
            return 1;
        }
        return 0;
    }

    long getSessionStartTime() {
        return this.sessionStartTime;
    }

    // Returns true if the code was already processed, otherwise remembers it.
    boolean tryMarkProcessed(String code) {
        if (this.processedCodes.contains(code)) {
            return true;
        }
        this.processedCodes.add(code);
        return false;
    }

    boolean hasAppliedId(int id) {
        // A null list is recreated and the answer is false.
        if (this.appliedIds == null) {
            this.appliedIds = new ArrayList();
            return false;
        }
        for (Integer appliedId : this.appliedIds) {
            if (appliedId.intValue() != id) continue;
            return true;
        }
        return false;
    }

    public String getUserId() {
        return this.userId;
    }

    String getCustomUdid() {
        return this.customUdid;
    }

    public String getPrevUdid() {
        return this.prevUdid;
    }

    public String getUdid() {
        return this.udid;
    }

    ReferralMetric getReferral() {
        return this.referral;
    }

    public PeopleData getPeople() {
        if (this.people == null) {
            this.people = new PeopleData();
        }
        return this.people;
    }

    synchronized ArrayList<MetricsStorage> drainStorages() {
        // Hands over the whole current list and starts a new one, so the caller owns the returned
        // batches.
        ArrayList<MetricsStorage> arrayList = this.storages;
        this.storages = new ArrayList();
        return arrayList;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    void setUserId(String userId) {
        this.userId = userId;
        // Changing the user id resets the user start time to 0.
        this.userStartTime = 0;
    }

    void setCustomUdid(String customUdid) {
        this.customUdid = customUdid;
    }

    void setSessionStartTime(long time) {
        this.sessionStartTime = time;
    }

    void setReferral(ReferralMetric referralMetric) {
        this.referral = referralMetric;
    }

    public String toString() {
        return "Level: " + this.level + " UserId: " + this.userId;
    }

    boolean addProgression(ProgressionData progressionData) {
        this.ensureProgressions();
        return this.progressions.mergeMetric(progressionData);
    }

    int getProgressionCount() {
        this.ensureProgressions();
        return this.progressions.size();
    }

    void removeOpenedProgressions() {
        this.ensureProgressions();
        this.progressions.removeOpened();
    }

    /**
     * Moves the closed progressions out for sending; null when none is closed.
     */
    ProgressionData extractClosedProgressions() {
        this.ensureProgressions();
        return this.progressions.extractClosed();
    }

    ArrayList<String> getOpenedProgressionNames() {
        this.ensureProgressions();
        return this.progressions.getOpenedEventNames();
    }

    private void ensureProgressions() {
        if (this.progressions == null) {
            this.progressions = new ProgressionData();
        }
    }

    void setLastActivityTime(long time) {
        this.lastActivityTime = time;
    }

    public long getLastActivityTime() {
        return this.lastActivityTime;
    }

    long getLastEventTime() {
        return this.lastEventTime;
    }

    void setLastEventTime(long time) {
        this.lastEventTime = time;
    }

    long getSessionEndTime() {
        return this.sessionEndTime;
    }

    void setSessionEndTime(long time) {
        this.sessionEndTime = time;
    }

    boolean isActive() {
        return this.isActive;
    }

    void setActive(boolean active) {
        this.isActive = active;
    }
}
