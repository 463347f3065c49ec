/*
 * Checks that the app's process lifecycle handler logs a move to the background on stop and a move
 * to the foreground on restart, and that a pending nIgnorePause skips one such cycle.
 * ProcessLifecycleOwner and androidx.startup keep state across tests, so setup rewrites their
 * private fields by reflection and runs the startup provider again before each test.
 */
package com.belritia.extra.lifecycle;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.belritia.cougarsim.CougarSimulator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleListenerTest {

    /**
     * Writes a private field by reflection; a null target sets a static field, as it does for
     * AppInitializer's sInstance.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Before
    public void startProcessLifecycle() throws Exception {
        // The process lifecycle and androidx.startup are singletons that outlive a test: start them afresh.
        LifecycleOwner process = ProcessLifecycleOwner.get();
        set(ProcessLifecycleOwner.class, process, "registry", new LifecycleRegistry(process));
        set(ProcessLifecycleOwner.class, process, "startedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "resumedCounter", 0);
        set(ProcessLifecycleOwner.class, process, "pauseSent", true);
        set(ProcessLifecycleOwner.class, process, "stopSent", true);
        set(AppInitializer.class, null, "sInstance", null);
        // Runs the androidx.startup initializers again now that AppInitializer's instance has been
        // cleared.
        Robolectric.setupContentProvider(InitializationProvider.class);
        // A leftover count from another test would swallow the first stop and restart.
        CougarSimulator.nIgnorePause = 0;
    }

    @Test
    public void stopThenStartReachesHandlerAsBackgroundThenForeground() {
        ActivityController<CougarSimulator> game = Robolectric.buildActivity(CougarSimulator.class).setup();
        // ProcessLifecycleOwner sends its background events only after a short delay, so the
        // looper is advanced 800 ms after each step so those events reach the handler.
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);

        game.pause().stop();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        game.restart().resume();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);

        // Only log lines that start with "app moved" count; other messages under the tag are
        // ignored.
        List<String> moves = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CougarSimulator")) {
            if (item.msg.startsWith("app moved")) {
                moves.add(item.msg);
            }
        }
        assertEquals(List.of("app moved to background", "app moved to foreground"), moves);

        // A Play Games screen or the purchase flow sets nIgnorePause: that pause and resume are passed over.
        CougarSimulator.nIgnorePause = 1;
        game.pause().stop();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        game.restart().resume();
        ShadowLooper.idleMainLooper(800, TimeUnit.MILLISECONDS);
        // The count is still 2, so the second stop and restart logged no move.
        assertEquals(2, ShadowLog.getLogsForTag("CougarSimulator").stream().filter(item -> item.msg.startsWith("app moved")).count());
        // Handling the skipped cycle brings the counter back to 0.
        assertEquals(0, CougarSimulator.nIgnorePause);
    }
}
