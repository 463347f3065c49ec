/*
 * Checks that UdidStore gives the application the same device id on a second call, and that
 * D2dUdidProvider returns that same id.
 */
package com.eltenix.cheat.identity;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.eltenix.core.identity.D2dUdidProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UdidStoreTest {

    @Test
    public void deviceIdIsKeptAndSharedWithD2dProvider() {
        Application app = RuntimeEnvironment.getApplication();
        String udid = UdidStore.getUdid(app);
        // A second call must return the kept id, not a new one.
        assertEquals(udid, UdidStore.getUdid(app));
        assertEquals(udid, D2dUdidProvider.getUdid(app));
    }
}
