/*
 * Keeps per-user state keyed by the app's user id, with "" as the anonymous user: a UserData
 * holding level, session times, progressions and queued batches, and a MetricsStorage collecting
 * current metrics. setActiveUserId and renameUser choose the key and move anonymous data, while
 * resolveUserId substitutes the advertiser or device id for anonymous ids. Tracking calls pass
 * through trackMetricForLevel into the active storage unless tracking is opted out. sendMetrics
 * rotates the active storage, queues the old one on UserData and drains the queue to
 * ServerBalancer, which returns failed batches through restoreMetrics. The getActive accessors
 * create missing entries, so callers do not receive null.
 */
package com.eltenix.core.logic;

import android.content.Context;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.consts.Gender;
import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.data.metrics.aggregated.people.AggregatedBundle;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionData;
import com.eltenix.core.data.metrics.simple.ApplicationInfo;
import com.eltenix.core.data.metrics.simple.DeviceInfo;
import com.eltenix.core.data.metrics.simple.SessionStart;
import com.eltenix.core.data.metrics.simple.UserEngagement;
import com.eltenix.core.data.metrics.simple.UserInfo;
import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.profile.DateParser;
import com.eltenix.core.utils.profile.ProfileListener;
import com.eltenix.core.utils.profile.ProfileService;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserStorageManager implements Serializable {

    private static final long serialVersionUID = 5L;

    /**
     * The key is the id given by the app; the id stored inside each value can differ, for example
     * an advertiser or device id for key "".
     */
    private HashMap<String, UserData> dataStorages;
    private HashMap<String, MetricsStorage> metricsStorages;

    private String activeUserId;
    private String customUserId;
    private String deviceUserId;
    /**
     * 0 means tracking is enabled; setTrackingEnabled(false) stores 1.
     */
    private int optOutFlag;

    public UserStorageManager() {
        dataStorages = new HashMap<>();
        metricsStorages = new HashMap<>();
        optOutFlag = 0;

        if (dataStorages == null) {
            dataStorages = new HashMap<>();
        }

        if (metricsStorages == null) {
            metricsStorages = new HashMap<>();
        }
    }

    /**
     * When switching from the anonymous user to an id that has no data yet, the anonymous entries
     * are re-keyed under the new id. Missing entries are then created, a named user's session
     * start is stamped, and info metrics are sent.
     */
    public void setActiveUserId(String userId) {
        // Same id again, ignoring case, or null while a user is active, only refreshes info and
        // profile. Null before any user is active makes the anonymous user "" active.
        boolean isSameUser = activeUserId != null && (activeUserId.equalsIgnoreCase(userId) || userId == null);
        if (isSameUser) {
            updateUserIdFromAdId();
            refresh();
            return;
        }
        if (userId == null) {
            userId = "";
        }
        activeUserId = userId;

        // If old anonymous user changes his identifier, then move all data from anonymous
        UserData dataAnon = dataStorages.get("");
        UserData dataStorage = dataStorages.get(userId);
        // This runs only when anonymous data exists and the target id has none; if "bob" already
        // has data, the "" entry stays as it is. Moving "" to a new "bob" keys the anonymous data
        // under "bob" and keeps its old id as custom UDID and previous id.
        if (dataAnon != null && dataStorage == null) {
            // Moving.
            MetricsStorage storageAnon = metricsStorages.get("");
            if (dataAnon == null) {
                dataAnon = new UserData();
                dataStorages.put("", dataAnon);
            }
            if (storageAnon == null) {
                storageAnon = new MetricsStorage(dataAnon.getLevel());
                metricsStorages.put("", storageAnon);
            }
            // The old id must be copied before setUserId overwrites it.
            dataAnon.setCustomUdid(dataAnon.getUserId());
            storageAnon.setPrevUserId(dataAnon.getUserId());
            dataAnon.setUserId(userId);
            storageAnon.setUserId(userId);
            dataStorages.remove("");
            metricsStorages.remove("");
            dataStorages.put(userId, dataAnon);
            metricsStorages.put(userId, storageAnon);
        }

        if (dataStorages.get(activeUserId) == null) {
            createDataStorage(activeUserId);
        }
        if (metricsStorages.get(activeUserId) == null) {
            createMetricsStorage(activeUserId);
        }
        CoreLog.i("ElteNix", "Set active userId to " + userId);
        UserData userData = dataStorages.get(activeUserId);

        if (userData == null) {
            userData = new UserData();
            dataStorages.put(activeUserId, userData);
        }

        // The anonymous user gets no session start, and a named user keeps any existing one.
        if (userData.getSessionStartTime() == 0 && !activeUserId.equals("")) {
            userData.setSessionStartTime(DeviceUtils.getCurrentUnixTime());
        }

        updateUserIdFromAdId();
        sendInfoMetrics();
    }

    private void loadUserProfile() {
        ProfileService.getInstance().fetchProfile(new ProfileListener() {
            @Override
            public void onProfileFetched(JSONObject jsonProfile) {
                // With a null default, a missing gender gives null and is skipped; any value other
                // than "male" or "female" maps to Unknown.
                String genderStr = jsonProfile.optString("gender", null);
                String birthday = jsonProfile.optString("birthday");

                if (genderStr != null) {
                    Gender gender = Gender.Unknown;
                    if (genderStr.equals("male")) {
                        gender = Gender.Male;
                    } else if (genderStr.equals("female")) {
                        gender = Gender.Female;
                    }

                    ElteNix.getActivePlayer().setGender(gender);
                }

                // optString without a default returns an empty string rather than null, so the
                // parser still runs on a missing birthday; only a positive age is applied.
                if (birthday != null) {
                    int age = new DateParser().getAgeFromString(birthday);

                    if (age > 0) {
                        ElteNix.getActivePlayer().setAge(age);
                    }
                }
            }
        });
    }

    /**
     * This acts only for the anonymous user. When the advertiser id is known and differs from the
     * stored id, ignoring case, it becomes the user id and the old id is kept. For example, stored
     * "d1" and ad id "a1" give userId "a1" with custom UDID and previous id "d1".
     */
    public void updateUserIdFromAdId() {
        if (!"".equals(activeUserId)) {
            return;
        }

        UserData userData = getActiveDataStorage();
        MetricsStorage metricsStorage = getActiveMetricsStorage();

        String currentId = userData.getUserId();
        String newId = DeviceUtils.CurrentAdId;

        if (newId == null || currentId == null || currentId.equalsIgnoreCase(newId)) {
            return;
        }

        userData.setUserId(newId);
        metricsStorage.setUserId(newId);

        userData.setCustomUdid(currentId);
        metricsStorage.setPrevUserId(currentId);

        // Got the new id, send userInfo
        Context context = SDKClient.getInstance().getContext();
        if (context != null) {
            UserInfo ui = new UserInfo(context, newId, userData.getSessionStartTime());
            // Tracked at the user's stored level rather than through getLevel().
            trackMetricForLevel(ui, userData.getLevel());
        }

        // Buffered events are sent even when no context is available for the UserInfo.
        SDKClient.getInstance().sendBufferedEvents();
    }

    public void refresh() {
        sendInfoMetrics();
        loadUserProfile();
    }

    /**
     * Tracks application, device and user info. The anonymous UserInfo uses the advertiser id,
     * falling back to the device id, with session start 0; a named user's UserInfo carries the
     * stored session start.
     */
    private void sendInfoMetrics() {
        Context context = SDKClient.getInstance().getContext();

        if (context != null) {
            // Application info
            ApplicationInfo info = new ApplicationInfo(context);
            trackMetricForLevel(info, getLevel());

            // Device info
            DeviceInfo deviceInfo = new DeviceInfo(context);
            trackMetricForLevel(deviceInfo, getLevel());

            if ("".equals(activeUserId)) {
                // User info (as anonymous user)
                String anonId = null;
                if (DeviceUtils.CurrentAdId == null) {
                    anonId = DeviceUtils.getDeviceId(context);
                } else {
                    anonId = DeviceUtils.CurrentAdId;
                }
                UserInfo anonUserInfo = new UserInfo(context, anonId, 0);
                trackMetricForLevel(anonUserInfo, getLevel());
            } else {
                UserData userData = dataStorages.get(activeUserId);
                if (userData == null) {
                    userData = new UserData();
                    dataStorages.put(activeUserId, userData);
                }
                long sessionStartTime = userData.getSessionStartTime();
                UserInfo userInfo = new UserInfo(context, activeUserId, sessionStartTime);
                trackMetricForLevel(userInfo, getLevel());
            }

            SDKClient.getInstance().sendBufferedEvents();
        }
    }

    boolean hasMetric(String stringMetric) {
        // With no users the result stays false.
        boolean result = false;
        for (UserData userData : dataStorages.values()) {
            // Marks the code on each user in turn and stops at the first that already had it.
            result = userData.tryMarkProcessed(stringMetric);
            if (result) break;
        }
        return result;
    }

    /**
     * A fresh storage replaces the active one, inherits levels above the current level, and takes
     * its ids from UserData. The old storage, which is returned for sending, is tagged with the
     * resolved id and keeps its former id as previous when the two differ.
     */
    private MetricsStorage rotateStorage() {
        UserData userData = getActiveDataStorage();
        MetricsStorage oldMetricsStorage = getActiveMetricsStorage();

        // Rotating storage
        MetricsStorage newMetricsStorage = new MetricsStorage(getLevel());
        metricsStorages.put(activeUserId, newMetricsStorage);

        newMetricsStorage.copyLevelsAbove(getLevel(), oldMetricsStorage);

        newMetricsStorage.setUserId(userData.getUserId());
        newMetricsStorage.setPrevUserId(userData.getCustomUdid());

        String oldUserId = oldMetricsStorage.getUserId();
        String resolvedId = resolveUserId(activeUserId);
        oldMetricsStorage.setUserId(resolvedId);
        if (oldUserId != null && !oldUserId.equals(resolvedId)) {
            oldMetricsStorage.setPrevUserId(oldUserId);
        }

        return oldMetricsStorage;
    }

    boolean trackMetric(Metric metric) {
        int level = getLevel();
        return trackMetricForLevel(metric, level);
    }

    /**
     * When tracking is opted out, it returns false and stores nothing. Progression metrics go into
     * UserData first, and only the closed ones move to the storage. Other metrics are added along
     * with the names of the open progressions.
     */
    private boolean trackMetricForLevel(Metric metric, int level) {
        if (!isTrackingEnabled()) {
            CoreLog.i("ElteNix", "Tracking was disabled for this device");
            return false;
        }

        UserData userData = getActiveDataStorage();
        MetricsStorage metricsStorage = getActiveMetricsStorage();

        // Progression metrics are first stored in user data, then its closed progressions are moved
        // into the storage.
        if (metric instanceof ProgressionData) {
            userData.addProgression((ProgressionData) metric);
            return metricsStorage.addMetric(level, userData.extractClosedProgressions());
        } else {
            return metricsStorage.addMetricInProgress(level, metric, userData.getOpenedProgressionNames());
        }
    }

    /**
     * A SessionStart is tracked when there was no prior event or the gap reaches the timeout. With
     * timeout 1800, last event 1000 and now 2900, the gap of 1900 starts a new session. The
     * session end time is updated on every call.
     */
    void trackSessionStart() {
        UserData userData = getActiveDataStorage();
        NetworkStorage networkStorage = SDKClient.getInstance().getNetworkStorage();

        long lastEventTime = userData.getLastEventTime();
        long now = DeviceUtils.getCurrentUnixTime();
        long timeout = networkStorage.getSessionTimeout();

        if (isSessionExpired(now, lastEventTime, timeout)) {
            SessionStart sessionStart = new SessionStart(now);
            trackMetric(sessionStart);
            ElteNix.sendBufferedEvents();

            userData.setLastActivityTime(now);
        }

        userData.setSessionEndTime(now);
    }

    /**
     * Engagement covers the time from the last session end to now; a zero or negative difference
     * produces no metric. The last event time is updated regardless and feeds the expiry check in
     * trackSessionStart.
     */
    void trackUserEngagement() {
        UserData userData = getActiveDataStorage();

        long now = DeviceUtils.getCurrentUnixTime();
        long sessionEndTime = userData.getSessionEndTime();

        long totalSeconds = now - sessionEndTime;
        if (totalSeconds > 0) {
            UserEngagement userEngagement = new UserEngagement(totalSeconds);
            trackMetric(userEngagement);
            ElteNix.sendBufferedEvents();
        }

        userData.setLastEventTime(now);
    }

    void addCounter(int level, int amount, String name) {
        UserData data = getActiveDataStorage();
        MetricsStorage storage = getActiveMetricsStorage();

        // Counters change only while the user is active, which setLevelWithParams sets and
        // setLevel clears on a level change. Here addCounter goes to earned, subtractCounter to
        // spent and setCounter to bought.
        if (data != null && data.isActive()) {
            storage.addEarned(level, amount, name);
        }
    }

    void subtractCounter(int level, int amount, String name) {
        UserData data = getActiveDataStorage();
        MetricsStorage storage = getActiveMetricsStorage();

        if (data != null && data.isActive()) {
            storage.addSpent(level, amount, name);
        }
    }

    void setCounter(int level, int amount, String name) {
        UserData data = getActiveDataStorage();
        MetricsStorage storage = getActiveMetricsStorage();

        if (data != null && data.isActive()) {
            storage.addBought(level, amount, name);
        }
    }

    /**
     * Because it is transient, the flag is not serialized and reads false after deserialization
     * until setInitialized is called.
     */
    private transient boolean initialized;

    public void setInitialized(boolean value) {
        initialized = value;
    }

    public String getActiveUserId() {
        return activeUserId;
    }

    boolean hasAppliedId(int eventNumber) {
        UserData data = getActiveDataStorage();

        return data.hasAppliedId(eventNumber);
    }

    public int getLevel() {
        // A null active id becomes the anonymous "". The metrics storage is created only together
        // with a missing data storage.
        if (activeUserId == null)
            activeUserId = "";

        if (dataStorages.get(activeUserId) == null) {
            createDataStorage(activeUserId);
            if (metricsStorages.get(activeUserId) == null) {
                createMetricsStorage(activeUserId);
            }
        }

        return getActiveDataStorage().getLevel();
    }

    /**
     * The count is the storage size plus the people value and the open progression count; it is 0
     * while no active id is set.
     */
    int getEventCount() {
        int total = 0;
        if (activeUserId != null) {
            UserData uData = getActiveDataStorage();
            MetricsStorage uStorage = getActiveMetricsStorage();

            int people = uData.hasPeopleData();
            int progressions = uData.getProgressionCount();

            total = uStorage.size() + people + progressions;
        }
        return total;
    }

    void addAppliedId(int eventNumber) {
        UserData data = getActiveDataStorage();
        data.addAppliedId(eventNumber);
    }

    private void createDataStorage(String userId) {
        UserData dataStorage = new UserData();
        dataStorage.setUserId(resolveUserId(userId));

        dataStorages.put(userId, dataStorage);
    }

    private void createMetricsStorage(String userId) {
        MetricsStorage metricsStorage = new MetricsStorage();
        metricsStorage.setUserId(resolveUserId(userId));

        metricsStorages.put(userId, metricsStorage);
    }

    /**
     * An empty or null id becomes the advertiser id, and then the device id if that is still
     * empty; named ids are returned unchanged.
     */
    private String resolveUserId(String userId) {
        if (userId == null || userId.length() == 0) {
            // anonymous
            userId = DeviceUtils.getAdvertiserID();
        }

        if (userId == null || userId.length() == 0) {
            userId = DeviceUtils.getDeviceId(SDKClient.getInstance().getContext());
        }

        return userId;
    }

    public String getCustomUserId() {
        return customUserId;
    }

    public String getDeviceUserId() {
        return deviceUserId;
    }

    public void setCustomUserId(String customUserId) {
        this.customUserId = customUserId;
    }

    public void setDeviceUserId(String deviceUserId) {
        this.deviceUserId = deviceUserId;
    }

    /**
     * Fills a missing user id from the resolved key. For a named key it also sets a missing custom
     * UDID to the anonymous resolved id, meaning the advertiser or device id.
     */
    public void putDataStorage(String userId, UserData dataStorage) {
        if (userId == null)
            userId = "";

        if (dataStorage.getUserId() == null || dataStorage.getUserId().length() == 0) {
            dataStorage.setUserId(resolveUserId(userId));
        }

        String customUdid = dataStorage.getCustomUdid();
        if (userId.length() > 0 && (customUdid == null || customUdid.length() == 0)) {
            dataStorage.setCustomUdid(resolveUserId(null));
        }

        dataStorages.put(userId, dataStorage);
    }

    /**
     * Works like putDataStorage, with the previous id of a named key defaulting to the anonymous
     * resolved id.
     */
    public void putMetricsStorage(String userId, MetricsStorage storage) {
        if (userId == null)
            userId = "";

        if (storage.getUserId() == null || storage.getUserId().length() == 0) {
            storage.setUserId(resolveUserId(userId));
        }

        String prevUserId = storage.getPrevUserId();
        if (userId.length() > 0 && (prevUserId == null || prevUserId.length() == 0)) {
            storage.setPrevUserId(resolveUserId(null));
        }

        metricsStorages.put(userId, storage);
    }

    void setLevelWithParams(int level, HashMap<String, Integer> balance, boolean isNew) {
        UserData data = getActiveDataStorage();
        MetricsStorage storage = getActiveMetricsStorage();

        // Marking the user active lets the counter methods update values.
        data.setActive(true);
        data.setLevel(level);

        storage.setLevel(level, balance, isNew);
    }

    void setLevel(int level) {
        if (dataStorages.get(activeUserId) == null) {
            createDataStorage(activeUserId);
        }
        if (metricsStorages.get(activeUserId) == null) {
            createMetricsStorage(activeUserId);
        }

        UserData data = getActiveDataStorage();
        MetricsStorage storage = getActiveMetricsStorage();

        // getLevel() still returns the old level here, because data.setLevel runs afterwards.
        int oldLevel = getLevel();
        // A real level change clears the level counters and deactivates the user, so counters stay
        // frozen until setLevelWithParams. Setting the same level keeps both.
        if (oldLevel != level) {
            getActiveMetricsStorage().clearLevelCounters();
            data.setActive(false);
        }
        data.setLevel(level);

        storage.setLevel(level, null, false);
        CoreLog.i("ElteNix", "Set level " + level + " on user '" + activeUserId + "'");
    }

    /**
     * Re-keys both entries, with the old stored id becoming the custom UDID or previous id, and
     * the active id follows when the renamed user was active. A UserInfo is tracked only when data
     * existed and a context is available.
     */
    void renameUser(String oldUserId, String userId) {
        UserData dataStorage = dataStorages.get(oldUserId);
        MetricsStorage metricStorage = metricsStorages.get(oldUserId);

        if (dataStorage != null) {
            dataStorages.remove(oldUserId);
            dataStorages.put(userId, dataStorage);

            // Handles userId and customUserId
            dataStorage.setCustomUdid(dataStorage.getUserId());
            dataStorage.setUserId(userId);

            if (dataStorage.getSessionStartTime() == 0) {
                dataStorage.setSessionStartTime(DeviceUtils.getCurrentUnixTime());
            }
        }

        if (metricStorage != null) {
            metricsStorages.remove(oldUserId);
            metricsStorages.put(userId, metricStorage);

            // Handles userId and prevUserId
            metricStorage.setPrevUserId(metricStorage.getUserId());
            metricStorage.setUserId(userId);
        }

        if (oldUserId.equals(activeUserId)) {
            activeUserId = userId;
        }

        if (dataStorage != null) {
            Context context = SDKClient.getInstance().getContext();
            if (context != null) {
                UserInfo userInfo = new UserInfo(context, userId, dataStorage.getSessionStartTime());
                int level = getActiveDataStorage().getLevel();
                trackMetricForLevel(userInfo, level);

                SDKClient.getInstance().sendBufferedEvents();

                CoreLog.i("ElteNix", "User '" + oldUserId + "' renamed to '" + userId + "'");
            }
        }
    }

    /**
     * @return UserData for current user
     */
    public UserData getActiveDataStorage() {
        // Missing entries are created on demand, so this never returns null.
        UserData data = dataStorages.get(activeUserId);
        if (data == null) {
            data = new UserData();
            dataStorages.put(activeUserId, data);
        }
        return data;
    }

    private MetricsStorage getActiveMetricsStorage() {
        MetricsStorage storage = metricsStorages.get(activeUserId);
        if (storage == null) {
            storage = new MetricsStorage();
            metricsStorages.put(activeUserId, storage);
        }
        return storage;
    }

    boolean isInitialized() {
        return initialized;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();

        str.append("ActiveUserId: ").append(activeUserId);

        for (Map.Entry<String, UserData> e : dataStorages.entrySet()) {
            str.append("\n\tDataStorage: ")
                    .append("\n\t\t").append(e.getValue().toString());
        }

        return str.toString();
    }

    public int getUserCount() {
        // Returns 0 until an active id has been set, even if storages were put earlier.
        if (activeUserId == null) {
            return 0;
        } else {
            return dataStorages.size();
        }
    }

    public void sendMetrics(Context context, NetworkStorage networkStorage) {
        // Nothing happens when there are no events. Otherwise the storage is rotated first, so new
        // metrics go to a fresh one; any pending people bundle is added to the old storage, which
        // is queued on UserData, and the whole queue is drained to ServerBalancer.
        int count = getEventCount();
        if (count > 0) {
            UserData data = getActiveDataStorage();
            MetricsStorage storage = rotateStorage();

            AggregatedBundle people = data.getPeople().getPendingMetric();
            if (people != null) {
                storage.addMetricInProgress(getLevel(), people, data.getOpenedProgressionNames());
            }

            data.addStorage(storage);

            ServerBalancer.sendMetricStorage(context, networkStorage, data.drainStorages());
        }
    }

    void restoreMetrics(ArrayList<MetricsStorage> storages) {
        UserData data = getActiveDataStorage();
        // Failed batches are placed ahead of batches queued since, so the earlier data is sent
        // first next time.
        data.prependStorages(storages);
    }

    public void clearActiveData() {
        UserData data = getActiveDataStorage();
        data.removeOpenedProgressions();
    }

    public boolean isTrackingEnabled() {
        return optOutFlag == 0;
    }

    public void setTrackingEnabled(boolean enabled) {
        optOutFlag = (enabled ? 0 : 1);
    }

    private boolean isSessionExpired(long currentTime, long lastEventTime, long sessionTimeout) {
        // A last event time of 0 means no prior event, so the session counts as expired.
        return lastEventTime == 0 || currentTime - lastEventTime >= sessionTimeout;
    }
}
