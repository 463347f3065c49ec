// The start command (README): runs the game as the device and the native engine would - launches CougarSimulator,
// makes the engine's boot call, lets the analytics start finish (against the local server stand-in), then prints what
// the engine received and the log.
// mvn -B test -Dtest=GameStart -Dsurefire.failIfNoSpecifiedTests=false
package com.belritia.cougarsim;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;

import com.eltenix.server.LocalServer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GameStart {

    @Test
    public void start() throws Exception {
        // The analytics servers are the local stand-in; Android's part: the manifest's InitializationProvider and
        // the INTERNET permission.
        LocalServer.start();
        Field instance = AppInitializer.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Robolectric.setupContentProvider(InitializationProvider.class);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);

        Robolectric.buildActivity(CougarSimulator.class).setup();
        Bridge.NormalSDK_CallJAVA();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        System.out.println("Engine received: " + Engine.received);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println(item.tag + ": " + item.msg);
        }
    }
}
