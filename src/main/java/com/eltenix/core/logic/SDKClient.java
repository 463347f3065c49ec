package com.eltenix.core.logic;

import android.app.Application;
import android.content.Context;

import com.eltenix.core.data.metrics.Metric;
import com.eltenix.core.logic.init.DeferredRunner;
import com.eltenix.core.logic.init.InitValidator;
import com.eltenix.core.logic.init.SdkConfig;
import com.eltenix.core.logic.init.SessionTracker;
import com.eltenix.core.network.ResponseCallback;

/**
 * The SDK's single instance: holds the config with both storages, and runs every call made before the start ends
 * once the balancer has answered.
 */
public class SDKClient {

    private static SDKClient instance;

    private final DeferredRunner deferredRunner = new DeferredRunner();
    private SdkConfig config;
    private boolean initialized;

    /**
     * Synchronized only for creation; the other methods do no locking.
     */
    public static synchronized SDKClient getInstance() {
        if (instance == null) {
            instance = new SDKClient();
        }
        return instance;
    }

    /**
     * Loads and prepares the stored state, starts session tracking, then asks the balancer for the worker. The start
     * ends when the balancer's answer arrives on the main thread: the deferred calls run, what waits is sent and the
     * state is saved.
     */
    public void initialize(Context context, String appKey, String secretKey) {
        // Invalid arguments return before anything changes, so any earlier config stays as it was.
        if (!new InitValidator().isInitArgumentsValid(context, appKey, secretKey, config)) {
            return;
        }
        // getApplicationContext returns the Application, which the cast to Application below
        // depends on.
        Context appContext = context.getApplicationContext();
        config = new SdkConfig.ConfigBuilder(appContext).setAppKey(appKey).setSecretKey(secretKey).build();
        // Storages are loaded, then prepared, before session tracking starts and before the
        // balancer can answer.
        config.loadStorages();
        config.prepareStorages();
        ((Application) appContext).registerActivityLifecycleCallbacks(new SessionTracker());
        ServerBalancer.start(appContext, new ResponseCallback() {
            @Override
            public void onResult(NetworkStorage networkStorage) {
                // The storage must be set before initialized is true, because sending reads the
                // balancer's data.
                config.setAppStorage(networkStorage);
                // initialized must be true before the next two steps; otherwise sendBufferedEvents
                // would send nothing.
                initialized = true;
                deferredRunner.runDeferred();
                sendBufferedEvents();
                // Saved last, so the stored state reflects what was just sent.
                saveUsersStorages();
            }
        });
    }

    public Context getContext() {
        return config != null ? config.getContext() : null;
    }

    public String getApplicationKey() {
        return config != null ? config.getAppKey() : null;
    }

    public String getSecretKey() {
        return config != null ? config.getSecretKey() : null;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public UserStorageManager getUsersStorages() {
        return config != null ? config.getUsersStorage() : null;
    }

    public NetworkStorage getNetworkStorage() {
        return config != null ? config.getAppStorage() : null;
    }

    public String getUserUdid() {
        // Throws NullPointerException before initialize, when the users storage is still null.
        return getUsersStorages().getActiveDataStorage().getUserId();
    }

    public void startSession() {
        deferredRunner.runOrDefer(new Runnable() {
            @Override
            public void run() {
                getUsersStorages().trackSessionStart();
            }
        });
    }

    public void endSession() {
        deferredRunner.runOrDefer(new Runnable() {
            @Override
            public void run() {
                getUsersStorages().trackUserEngagement();
                saveUsersStorages();
            }
        });
    }

    /**
     * Tracks the metric for the active user; once as many events wait as the balancer allows per request, they are
     * sent.
     */
    public void addMetric(final Metric metric) {
        deferredRunner.runOrDefer(new Runnable() {
            @Override
            public void run() {
                UserStorageManager usersStorages = getUsersStorages();
                usersStorages.trackMetric(metric);
                // For example, with an event limit of 20, the 20th waiting event triggers a send.
                if (usersStorages.getEventCount() >= config.getEventLimit()) {
                    sendBufferedEvents();
                }
            }
        });
    }

    /**
     * Sends what the users storage holds; before the start ends nothing is sent, the metrics wait.
     */
    public void sendBufferedEvents() {
        // Before initialized is set, events stay in the users storage until onResult calls this
        // again.
        if (initialized) {
            config.applyUsersStorage();
        }
    }

    public void saveUsersStorages() {
        // Throws NullPointerException if called before initialize has built the config.
        config.saveStorages();
    }
}
