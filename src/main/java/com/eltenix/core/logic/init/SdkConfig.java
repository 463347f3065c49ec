/*
 * Holds the app and secret keys set through the nested builder, plus two persisted storages: the
 * app's network settings and the per-user storage manager. loadStorages reads both storages and
 * folds legacy single-user files into the user storage. It must run before prepareStorages and the
 * tracking methods, which use usersStorage without null checks. saveStorages writes both storages
 * back, and isReady reports whether both are loaded.
 */
package com.eltenix.core.logic.init;

import android.content.Context;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.UserData;
import com.eltenix.core.logic.UserStorageManager;
import com.eltenix.core.utils.DebugUtils;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.core.utils.log.CoreLog;

public class SdkConfig {
    private final Context context;
    private String appKey;
    private String secretKey;
    private UserStorageManager usersStorage;
    private NetworkStorage appStorage;


    /**
     * Private, so instances come only from ConfigBuilder, which writes the key fields directly.
     */
    private SdkConfig(Context context) {
        this.context = context;
    }

    public void setAppStorage(NetworkStorage appStorage) {
        this.appStorage = appStorage;
    }

    public boolean isReady() {
        return usersStorage != null && appStorage != null;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public Context getContext() {
        return context;
    }

    public UserStorageManager getUsersStorage() {
        return usersStorage;
    }

    public NetworkStorage getAppStorage() {
        return appStorage;
    }

    /**
     * Does nothing until both storages are loaded, since sendMetrics is given the app storage.
     */
    public void applyUsersStorage() {
        if (!isReady()) return;
        usersStorage.sendMetrics(context, appStorage);
    }

    public int getEventLimit() {
        // Falls back to 10 events per request while the app storage is not loaded.
        return appStorage != null ? appStorage.getCountForRequest() : 10;
    }

    public String getUserId() {
        return usersStorage != null ? usersStorage.getActiveUserId() : null;
    }

    /**
     * With no users, the active id becomes the empty string; otherwise the manager is refreshed.
     * After clearing active data and taking the user id from the ad id, debuggable builds are
     * marked initialized.
     */
    public void prepareStorages() {
        if (usersStorage.getUserCount() == 0)
            usersStorage.setActiveUserId("");
        else
            usersStorage.refresh();

        usersStorage.clearActiveData();
        usersStorage.updateUserIdFromAdId();
        if (DebugUtils.isDebuggable(context))
            usersStorage.setInitialized(true);
    }

    public void setTrackingEnabled(boolean isEnabled) {
        this.usersStorage.setTrackingEnabled(isEnabled);
    }

    public boolean isTrackingEnabled() {
        return this.usersStorage.isTrackingEnabled();
    }


    public void loadStorages() {

        //Loads the app's settings
        appStorage = IOUtils.loadStorage(context, NetworkStorage.class, NetworkStorage.TAG, true);

        //Loads the metrics
        usersStorage = IOUtils.loadStorage(context, UserStorageManager.class, "UsersStorages", true);

        // Runs after usersStorage is assigned, because the migration writes into it.
        migrateLegacyStorage();
    }

    public void saveStorages() {
        // A failure on either write is only logged; if the first one throws, the second storage is
        // not written.
        try {
            IOUtils.saveStorage(context, appStorage, NetworkStorage.TAG, true);
            IOUtils.saveStorage(context, usersStorage, "UsersStorages", true);
        } catch (Exception e) {
            CoreLog.d("ElteNix", e.getMessage());
        }
    }

    private void migrateLegacyStorage() {
        // Runs only while the legacy user file exists, and deleting both legacy files at the end
        // makes later calls skip it. The legacy user's data and metrics go in under its user id,
        // with its level copied onto the metrics.
        if (IOUtils.isStorageExist(context, UserData.TAG)) {
            UserData data = IOUtils.loadDataStorage(context);
            MetricsStorage metrics = IOUtils.loadStorage(context, MetricsStorage.class, MetricsStorage.NAME, true);
            String userId = data.getUserId();
            metrics.setUserId(userId);
            metrics.setLevel(data.getLevel(), null, false);
            usersStorage.putDataStorage(userId, data);
            usersStorage.putMetricsStorage(userId, metrics);
            usersStorage.setCustomUserId(data.getUdid());
            usersStorage.setDeviceUserId(data.getPrevUdid());
            IOUtils.deleteStorage(context, UserData.TAG);
            IOUtils.deleteStorage(context, MetricsStorage.NAME);
        }
    }

    public static class ConfigBuilder {

        private SdkConfig config;

        public ConfigBuilder(Context context) {
            this.config = new SdkConfig(context);
        }

        public ConfigBuilder setAppKey(String appKey) {
            config.appKey = appKey;
            return this;
        }

        public ConfigBuilder setSecretKey(String secretKey) {
            config.secretKey = secretKey;
            return this;
        }

        public SdkConfig build() {
            return config;
        }
    }

}
