package com.eltenix.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.eltenix.core.ElteNix;
import com.eltenix.core.data.metrics.aggregated.currencyaccrual.CurrencyAccrualMetric;
import com.eltenix.core.data.metrics.aggregated.events.CustomEvent;
import com.eltenix.core.data.metrics.aggregated.events.CustomEventParams;
import com.eltenix.core.data.metrics.aggregated.ingamepurchase.InGamePurchaseMetric;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionData;
import com.eltenix.core.data.metrics.aggregated.progression.ProgressionEventState;
import com.eltenix.core.data.metrics.aggregated.progression.params.ProgressionEventParams;
import com.eltenix.core.data.metrics.aggregated.realpayment.RealPaymentMetric;
import com.eltenix.server.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private final PausedExecutorService requests = new PausedExecutorService();
    private LocalServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        server.reset();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        ShadowPausedAsyncTask.overrideExecutor(requests);
        resetClient();
    }

    private static void resetClient() throws Exception {
        Field instance = SDKClient.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the requests and the main-thread callbacks they bring until none is left. */
    private void settle() {
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (requests.runAll() > 0);
    }

    private void start() {
        ElteNix.initialize(app, "app-key", "secret-key");
        settle();
        assertTrue(SDKClient.getInstance().isInitialized());
    }

    @Test
    public void startChecksItsArgumentsThenBringsTheWorkerAndRunsDeferredCalls() throws Exception {
        ElteNix.initialize(app, "", "secret-key");
        assertNull(SDKClient.getInstance().getUsersStorages());

        start();
        assertEquals("http://localhost:" + System.getProperty("localserver.port"), SDKClient.getInstance().getNetworkStorage().getWorker());
        // The session start that SessionTracker asked for before the start ended, with the info metrics.
        String first = server.received.get(0)[1];
        assertTrue(first.contains("\"ss\"") && first.contains("\"di\"") && first.contains("\"ai\"") && first.contains("\"ui\""));
        // A started SDK refuses a second start.
        ElteNix.initialize(app, "other-key", "secret-key");
        assertEquals("app-key", SDKClient.getInstance().getApplicationKey());
    }

    @Test
    public void metricsAreCheckedMergedAndWrittenIntoTheStorage() throws Exception {
        server.exclude = "{\"ce\":[\"hidden\"]}";
        start();
        SDKClient client = SDKClient.getInstance();

        CustomEventParams params = new CustomEventParams();
        for (int i = 0; i < 11; i++) {
            params.putInteger("p" + i, i);
        }
        client.addMetric(new ProgressionData("level1", new ProgressionEventParams(), ProgressionEventState.Opened));
        client.addMetric(new CustomEvent("win", params));
        client.addMetric(new CustomEvent("hidden", null));
        client.addMetric(new CurrencyAccrualMetric(5, "gold"));
        client.addMetric(new CurrencyAccrualMetric(2, "gems"));
        client.addMetric(new InGamePurchaseMetric("sword", "weapon", 1, 10, "gold"));
        client.addMetric(new RealPaymentMetric("pack", "order1", 0.99f, "USD"));
        client.addMetric(new RealPaymentMetric("pack", "order2", 0.99f, "USD"));
        ElteNix.getActivePlayer().setAge(30);
        Thread.sleep(1100);
        client.addMetric(new ProgressionData("level1", new ProgressionEventParams(), ProgressionEventState.Closing));
        // Merged accruals and payments are counted like every accepted metric; the people data counts once.
        assertEquals(8, client.getUsersStorages().getEventCount());

        // The session's end tracks the engagement and sends.
        client.endSession();
        settle();
        JSONObject events = new JSONObject(server.received.get(1)[1]).getJSONObject("1").getJSONObject("events");
        assertTrue(events.getJSONArray("ue").getJSONObject(0).getLong("length") >= 1);
        assertEquals(30, events.getJSONArray("pl").getJSONObject(0).getJSONObject("data").getInt("age"));
        assertEquals("sword", events.getJSONArray("ip").getJSONObject(0).getString("purchaseId"));
        assertEquals(2, events.getJSONArray("rp").getJSONObject(0).getJSONArray("entries").length());
        JSONArray custom = events.getJSONArray("ce");
        assertEquals(1, custom.length());
        JSONObject win = custom.getJSONObject(0);
        assertEquals("win", win.getString("name"));
        JSONObject record = win.getJSONArray("entries").getJSONObject(0);
        assertEquals(10, record.getJSONObject("params").length());
        assertEquals("level1", record.getJSONArray("inProgress").getString(0));
        JSONArray progressions = events.getJSONArray("pe");
        assertEquals(1, progressions.length());
        assertEquals("level1", progressions.getJSONObject(0).getString("id"));
        assertTrue(progressions.getJSONObject(0).getJSONObject("params").getLong("duration") >= 1);
        assertEquals(2, events.getJSONArray("ca").length());
    }

    @Test
    public void sendCarriesTheIdsAndAFailedSendIsKeptAcrossARestart() throws Exception {
        start();
        String query = server.received.get(0)[0];
        assertTrue(query.startsWith("id=app-key&uid=" + com.eltenix.core.utils.DeviceUtils.getDeviceId(app) + "&cuid="));
        assertTrue(query.contains("&s="));

        server.workerDown = true;
        SDKClient.getInstance().addMetric(new CustomEvent("lost", null));
        ElteNix.sendBufferedEvents();
        settle();
        server.workerDown = false;
        resetClient();
        start();
        assertTrue(server.received.get(1)[1].contains("\"name\":\"lost\""));
    }

    @Test
    public void anAnonymousUserNamedLaterKeepsItsDataUnderTheNewId() throws Exception {
        start();
        String anonymousId = SDKClient.getInstance().getUserUdid();
        SDKClient.getInstance().addMetric(new CustomEvent("before", null));
        SDKClient.getInstance().getUsersStorages().setActiveUserId("player1");
        settle();
        String[] sent = server.received.get(server.received.size() - 1);
        assertTrue(sent[1].contains("\"name\":\"before\""));
        assertTrue(sent[0].contains("&cuid=player1&pcuid=" + anonymousId + "&"));
    }

    @Test
    public void theBalancerCanKeepTheSavedConfigWithoutItsExcludes() throws Exception {
        server.exclude = "{\"ce\":[]}";
        start();
        SDKClient.getInstance().addMetric(new CustomEvent("blocked", null));
        assertEquals(0, SDKClient.getInstance().getUsersStorages().getEventCount());

        server.result = 2;
        resetClient();
        start();
        SDKClient.getInstance().addMetric(new CustomEvent("allowed", null));
        assertEquals(1, SDKClient.getInstance().getUsersStorages().getEventCount());
    }
}
