package com.eltenix.cheat.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.IOUtils;
import com.eltenix.server.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TimeVerifierTest {

    private final PausedExecutorService requests = new PausedExecutorService();
    private LocalServer server;
    private Application app;
    private TimeStatus status;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowPausedAsyncTask.overrideExecutor(requests);
        clearStatic(SDKClient.class);
        clearStatic(TimeVerifier.class);
        ElteNix.initialize(app, "app-key", "secret-key");
        settle();
        assertTrue(SDKClient.getInstance().isInitialized());
    }

    private static void clearStatic(Class<?> type) throws Exception {
        Field instance = type.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.runAll() > 0);
    }

    /** One run of the app: a new TimeVerifier verifies against the saved time (if given) and the server time. */
    private TimeStatus run(Long savedTime, long serverTime) throws Exception {
        clearStatic(TimeVerifier.class);
        if (savedTime != null) {
            IOUtils.saveString(app, "timed", String.valueOf(savedTime));
        }
        server.serverTime = serverTime;
        status = null;
        TimeVerifier.getInstance().verify(new OnTimeVerifyListener() {
            @Override
            public void onVerify(TimeStatus result) {
                status = result;
            }
        });
        settle();
        return status;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    public void clockIsValidForwardOrRewindAgainstSavedAndServerTime() throws Exception {
        assertEquals(TimeStatus.Valid, run(now() - 600, now()));
        // The device clock is two hours ahead of the server.
        assertEquals(TimeStatus.Forward, run(now() - 600, now() - 7200));
        // The last run saved a time two hours later than the clock shows now.
        assertEquals(TimeStatus.Rewind, run(now() + 7200, now()));
    }

    @Test
    public void eachRunSavesItsOwnTimeForTheNextRun() throws Exception {
        long before = now();
        assertEquals(TimeStatus.Rewind, run(now() + 7200, now()));
        long saved = Long.parseLong(IOUtils.loadString(app.getFileStreamPath("timed")));
        assertTrue(saved >= before && saved <= now());
        // The later run compares with that time, not with the rewound one it loaded.
        assertEquals(TimeStatus.Valid, run(null, now()));
    }
}
