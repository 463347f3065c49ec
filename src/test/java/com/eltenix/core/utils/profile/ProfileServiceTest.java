/*
 * Checks that a signed-in Facebook token lets the gender and birthday profile set on run.server
 * reach the active player's pending metric as gender and age, and that with no token no metric is
 * pending at all; setUp signs out before run.start() so each test begins with no user.
 */
package com.eltenix.core.utils.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eltenix.AnalyticsRun;
import com.eltenix.core.ElteNix;
import com.eltenix.core.logic.SDKClient;
import com.facebook.AccessToken;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ProfileServiceTest {

    private AnalyticsRun run;

    @Before
    public void setUp() throws Exception {
        run = new AnalyticsRun();
        run.server.profile = "{\"gender\":\"female\",\"birthday\":\"01/01/1990\"}";
        // The current token lives in a static field of AccessToken, so signing out here keeps the
        // first test's sign-in from reaching the second.
        AccessToken.setCurrentAccessTokenForTest(null, null);
        run.start();
    }

    @Test
    public void signedInProfileBringsGenderAndAgeToTheActivePlayer() throws Exception {
        AccessToken.setCurrentAccessTokenForTest("token", "42");
        SDKClient.getInstance().getUsersStorages().refresh();
        run.settle();

        JSONObject data = ElteNix.getActivePlayer().getPendingMetric().toJSON()
                .getJSONArray("entries").getJSONObject(0).getJSONObject("data");
        assertEquals("female", data.getString("gender"));
        // With a 1 January birthday the year difference is the exact age on any day the test runs.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, data.getInt("age"));
    }

    @Test
    public void noTokenMeansNoProfile() {
        SDKClient.getInstance().getUsersStorages().refresh();
        run.settle();
        assertNull(ElteNix.getActivePlayer().getPendingMetric());
    }
}
