/*
 * Holds one level's state: the level number, a one-way "new" flag with its timestamp and session
 * id, and four per-name integer counters (balance, earned, spent, bought). The add methods
 * accumulate into the counters. copy produces an independent instance, and clearCounters empties
 * the maps in place. setNew reaches SDKClient's active data storage to take the session id from
 * its last activity time.
 */
package com.eltenix.core.logic;

import com.eltenix.core.utils.DeviceUtils;

import java.io.Serializable;
import java.util.HashMap;

public class LevelData
implements Serializable {
    private static final String TAG = "LevelData";
    private static final long serialVersionUID = 5;
    private long endTime;
    private HashMap<String, Integer> balance = new HashMap();
    private HashMap<String, Integer> bought = new HashMap();
    private HashMap<String, Integer> earned = new HashMap();
    private boolean isNew = false;
    private int level = 1;
    private long sessionId;
    private HashMap<String, Integer> spent = new HashMap();
    private long startTime;
    private long timestamp = 0;

    public LevelData() {
    }

    public LevelData(int level, boolean isNew) {
        this();
        this.level = level;
        this.setNew(isNew);
    }

    /**
     * Sums per name with plain int addition, which wraps on overflow; addBought("gems", 5) then
     * addBought("gems", 3) leaves 8.
     */
    void addBought(String name, int amount) {
        if (this.bought.containsKey(name)) {
            Integer current = this.bought.get(name);
            this.bought.put(name, current + amount);
            return;
        }
        this.bought.put(name, amount);
    }

    /**
     * Accumulates the same way as addBought, into the earned map.
     */
    void addEarned(String name, int amount) {
        if (this.earned.containsKey(name)) {
            Integer current = this.earned.get(name);
            this.earned.put(name, current + amount);
            return;
        }
        this.earned.put(name, amount);
    }

    /**
     * Accumulates the same way as addBought, into the spent map.
     */
    void addSpent(String name, int amount) {
        if (this.spent.containsKey(name)) {
            Integer current = this.spent.get(name);
            this.spent.put(name, current + amount);
            return;
        }
        this.spent.put(name, amount);
    }

    // The copy is never new and carries no timestamp or session id.
    LevelData copy() {
        LevelData levelData = new LevelData();
        levelData.level = this.level;
        levelData.isNew = false;
        levelData.timestamp = 0;
        // The maps are cloned, so later counter changes on either object do not affect the other;
        // the Integer values they share are immutable.
        levelData.balance = (HashMap)this.balance.clone();
        levelData.earned = (HashMap)this.earned.clone();
        levelData.spent = (HashMap)this.spent.clone();
        levelData.bought = (HashMap)this.bought.clone();
        levelData.startTime = this.startTime;
        levelData.endTime = this.endTime;
        return levelData;
    }

    /**
     * Clears the maps in place, so maps previously returned by the getters become empty too.
     */
    void clearCounters() {
        this.balance.clear();
        this.earned.clear();
        this.spent.clear();
        this.bought.clear();
    }

    /**
     * Returns the live map; edits by callers change this object and what gets serialized.
     */
    HashMap<String, Integer> getBalance() {
        return this.balance;
    }

    HashMap<String, Integer> getBought() {
        return this.bought;
    }

    HashMap<String, Integer> getEarned() {
        return this.earned;
    }

    public int getLevel() {
        return this.level;
    }

    long getSessionId() {
        return this.sessionId;
    }

    HashMap<String, Integer> getSpent() {
        return this.spent;
    }

    public long getTimestamp() {
        return this.timestamp;
    }

    public boolean isNew() {
        return this.isNew;
    }

    /**
     * The flag is one-way: once true it cannot be reset, and a repeated setNew(true) keeps the
     * first timestamp and session id.
     */
    public void setNew(boolean isNew) {
        if (this.isNew) {
            return;
        }
        this.isNew = isNew;
        if (isNew) {
            this.timestamp = DeviceUtils.getCurrentUnixTime();
            this.sessionId = SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getLastActivityTime();
        }
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * A null argument keeps the current balance; otherwise the given map itself is stored, so the
     * caller's later edits show here.
     */
    void setBalance(HashMap<String, Integer> balance) {
        if (balance != null) {
            this.balance = balance;
        }
    }

    public String toString() {
        return "\nLevel: " + this.level + "\nTimestanp: " + this.timestamp + "\nIsNew: " + this.isNew + "\nBalance: " + this.balance.toString() + "\nSpent: " + this.spent.toString() + "\nEarned: " + this.earned.toString() + "\nBought: " + this.bought.toString();
    }

}
