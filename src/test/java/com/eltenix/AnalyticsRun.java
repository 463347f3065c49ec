package com.eltenix;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.server.LocalServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/** The SDK's run against the local server, its requests run on the test's thread by settle(). */
public final class AnalyticsRun {

    /**
     * Requests queue here until settle runs them, so the test decides when network work happens.
     */
    public final PausedExecutorService requests = new PausedExecutorService();
    public final LocalServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AnalyticsRun() throws Exception {
        server = LocalServer.start();
        // Clears the server's state before the SDK talks to it.
        server.reset();
        // Android grants what the manifest asks for; Robolectric leaves that to the run.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        // The SDK's AsyncTasks go to this paused executor, so they run on the test thread only
        // when settle is called.
        ShadowPausedAsyncTask.overrideExecutor(requests);
        clearInstance(SDKClient.class);
    }

    /** Forgets a singleton, as a new process of the app would. */
    public static void clearInstance(Class<?> type) throws Exception {
        // The type must have a static field named exactly "instance", or NoSuchFieldException is
        // thrown.
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the requests and the main-thread callbacks they bring until none is left. */
    public void settle() {
        // A callback may queue new requests and a request may post callbacks. So the loop stops
        // only after a pass that ran no request.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.runAll() > 0);
    }

    /** A new start of the SDK, which loads what the last one saved. */
    public void start() throws Exception {
        // Cleared first so initialize builds a new client that loads saved state, not the one
        // still in memory.
        clearInstance(SDKClient.class);
        ElteNix.initialize(app, "app-key", "secret-key");
        settle();
        assertTrue(SDKClient.getInstance().isInitialized());
    }
}
