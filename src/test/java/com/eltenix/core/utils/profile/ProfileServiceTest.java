package com.eltenix.core.utils.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.server.LocalServer;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileServiceTest {

    private final PausedExecutorService requests = new PausedExecutorService();

    @Before
    public void setUp() throws Exception {
        LocalServer.start().reset();
        LocalServer.start().profile = "{\"gender\":\"female\",\"birthday\":\"01/01/1990\"}";
        AccessToken.setCurrentAccessTokenForTest(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowPausedAsyncTask.overrideExecutor(requests);
        Field instance = SDKClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        ElteNix.initialize(app, "app-key", "secret-key");
        settle();
        assertTrue(SDKClient.getInstance().isInitialized());
    }

    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.runAll() > 0);
    }

    @Test
    public void signedInProfileBringsGenderAndAgeToTheActivePlayer() throws Exception {
        AccessToken.setCurrentAccessTokenForTest("token", "42");
        SDKClient.getInstance().getUsersStorages().refresh();
        settle();

        JSONObject data = ElteNix.getActivePlayer().getPendingMetric().toJSON()
                .getJSONArray("entries").getJSONObject(0).getJSONObject("data");
        assertEquals("female", data.getString("gender"));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, data.getInt("age"));
    }

    @Test
    public void noTokenMeansNoProfile() {
        SDKClient.getInstance().getUsersStorages().refresh();
        settle();
        assertNull(ElteNix.getActivePlayer().getPendingMetric());
    }
}
