/*
 * Carries a batch of per-user metrics storages together with the current and previous user ids and
 * the app's network settings. The list can be drained from the front, have people data merged into
 * its first element, or have the last element's user ids copied onto the others.
 */
package com.eltenix.core.utils.user;

import com.eltenix.core.logic.MetricsStorage;
import com.eltenix.core.logic.NetworkStorage;

import java.util.ArrayList;

public class PendingMetrics {

    private String userId;
    private String prevUserId;
    private NetworkStorage appStorage;
    private ArrayList<MetricsStorage> metricsStorages;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPrevUserId() {
        return prevUserId;
    }

    public void setPrevUserId(String prevUserId) {
        this.prevUserId = prevUserId;
    }

    public NetworkStorage getAppStorage() {
        return appStorage;
    }

    public void setAppStorage(NetworkStorage appStorage) {
        this.appStorage = appStorage;
    }

    public ArrayList<MetricsStorage> getMetricsStorages() {
        return metricsStorages;
    }

    public void setMetricsStorages(ArrayList<MetricsStorage> metricsStorages) {
        this.metricsStorages = metricsStorages;
    }


    /**
     * Removes and returns the head of the list, or null when the list is empty.
     */
    public MetricsStorage pollMetricsStorage() {
        if (metricsStorages.size() > 0) {
            MetricsStorage storage = metricsStorages.get(0);
            metricsStorages.remove(storage);
            return storage;
        }
        return null;
    }

    public void mergeMetricsStorages() {
        // With two or more storages, the first absorbs each later one's people data. Later
        // storages left with size 0 are removed, and the first always stays. Example: [A, B, C],
        // where only C still has entries after absorbing, becomes [A, C].
        if (metricsStorages.size() > 1) {
            MetricsStorage mainStorage = metricsStorages.get(0);
            ArrayList<MetricsStorage> emptyStorages = new ArrayList<>();
            for (int i = 1; i < metricsStorages.size(); i++) {
                MetricsStorage currentStorage = metricsStorages.get(i);
                mainStorage.absorbPeopleData(currentStorage);
                if (currentStorage.size() == 0)
                    emptyStorages.add(currentStorage);
            }
            metricsStorages.removeAll(emptyStorages);
        }
    }

    public void propagateUserIds() {
        // The last storage's user id and previous user id overwrite those of every earlier
        // storage.
        if (metricsStorages.size() > 1) {
            MetricsStorage last = metricsStorages.get(metricsStorages.size() - 1);
            for (int i = 0; i < metricsStorages.size() - 1; i++) {
                MetricsStorage current = metricsStorages.get(i);
                current.setUserId(last.getUserId());
                current.setPrevUserId(last.getPrevUserId());
            }
        }
    }
}
