/*
 * Exercises the analytics SDK end to end against a local server, with AnalyticsRun running its
 * queued requests and main-thread callbacks whenever it settles. The tests cover the start-up
 * argument checks and worker address, how metrics are filtered, merged, counted and sent at
 * session end, and the ids in the send query. They also cover keeping a failed send for a later
 * start or send, progression timing, moving data to a newly named user, and the server's exclude
 * lists and result code. Each test gets a fresh AnalyticsRun, which resets the server and the SDK
 * singleton.
 */
package com.eltenix.core.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eltenix.AnalyticsRun;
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

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    /**
     * The server field is this run's local server: tests set its replies and read the requests it
     * received.
     */
    private AnalyticsRun run;
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        run = new AnalyticsRun();
        server = run.server;
    }

    @Test
    public void startChecksItsArgumentsThenBringsTheWorkerAndRunsDeferredCalls() throws Exception {
        // An empty application key makes initialize refuse to start, so no user storages exist
        // yet.
        ElteNix.initialize(run.app, "", "secret-key");
        assertNull(SDKClient.getInstance().getUsersStorages());

        run.start();
        // Once started, the worker address is the local server, whose port comes from a system
        // property.
        assertEquals("http://localhost:" + System.getProperty("localserver.port"), SDKClient.getInstance().getNetworkStorage().getWorker());
        // The session start that SessionTracker asked for before the start ended, with the info metrics.
        String first = server.received.get(0)[1];
        assertTrue(first.contains("\"ss\"") && first.contains("\"di\"") && first.contains("\"ai\"") && first.contains("\"ui\""));
        // A started SDK refuses a second start.
        ElteNix.initialize(run.app, "other-key", "secret-key");
        // The key is still "app-key", so the second initialize changed nothing.
        assertEquals("app-key", SDKClient.getInstance().getApplicationKey());
    }

    @Test
    public void metricsAreCheckedMergedAndWrittenIntoTheStorage() throws Exception {
        // The server excludes custom events named "hidden", so adding one is dropped.
        server.exclude = "{\"ce\":[\"hidden\"]}";
        run.start();
        SDKClient client = SDKClient.getInstance();

        CustomEventParams params = new CustomEventParams();
        // Eleven parameters are added, one more than the ten the sent event keeps.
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
        // Sleeping past one second makes both the level's duration and the session's engagement
        // length at least 1.
        Thread.sleep(1100);
        client.addMetric(new ProgressionData("level1", new ProgressionEventParams(), ProgressionEventState.Closing));
        // Merged accruals and payments are counted like every accepted metric; the people data counts once.
        assertEquals(8, client.getUsersStorages().getEventCount());

        // The session's end tracks the engagement and sends.
        client.endSession();
        // The end of the session sends, so server.received holds the start's body at index 0 and
        // this one at index 1.
        run.settle();
        // The body nests the events under key "1"; each metric type's key maps to an array of its
        // records.
        JSONObject events = new JSONObject(server.received.get(1)[1]).getJSONObject("1").getJSONObject("events");
        assertTrue(events.getJSONArray("ue").getJSONObject(0).getLong("length") >= 1);
        assertEquals(30, events.getJSONArray("pl").getJSONObject(0).getJSONObject("data").getInt("age"));
        assertEquals("sword", events.getJSONArray("ip").getJSONObject(0).getString("purchaseId"));
        // The two payments are merged into one record with two entries.
        assertEquals(2, events.getJSONArray("rp").getJSONObject(0).getJSONArray("entries").length());
        JSONArray custom = events.getJSONArray("ce");
        // Only "win" is left, because the excluded "hidden" event never reached the storage.
        assertEquals(1, custom.length());
        JSONObject win = custom.getJSONObject(0);
        assertEquals("win", win.getString("name"));
        JSONObject record = win.getJSONArray("entries").getJSONObject(0);
        // Of the eleven params, only ten are kept.
        assertEquals(10, record.getJSONObject("params").length());
        // The event records that level1 was open when it was added.
        assertEquals("level1", record.getJSONArray("inProgress").getString(0));
        JSONArray progressions = events.getJSONArray("pe");
        // The opened and closing metrics for level1 end up as one progression record.
        assertEquals(1, progressions.length());
        assertEquals("level1", progressions.getJSONObject(0).getString("id"));
        assertTrue(progressions.getJSONObject(0).getJSONObject("params").getLong("duration") >= 1);
        // The gold and gems accruals stay two records.
        assertEquals(2, events.getJSONArray("ca").length());
    }

    @Test
    public void sendCarriesTheIdsAndAFailedSendIsKeptAcrossARestart() throws Exception {
        run.start();
        // The first request's query starts with the app key, the device id and an empty cuid
        // field.
        String query = server.received.get(0)[0];
        assertTrue(query.startsWith("id=app-key&uid=" + com.eltenix.core.utils.DeviceUtils.getDeviceId(run.app) + "&cuid="));
        assertTrue(query.contains("&s="));

        // With the worker down the send fails and its data is kept; after the next start, the
        // second body received holds the lost event.
        server.workerDown = true;
        SDKClient.getInstance().addMetric(new CustomEvent("lost", null));
        ElteNix.sendBufferedEvents();
        run.settle();
        server.workerDown = false;
        run.start();
        assertTrue(server.received.get(1)[1].contains("\"name\":\"lost\""));
    }

    @Test
    public void aRetriedStorageStillCarriesItsFinishedProgression() throws Exception {
        run.start();
        SDKClient client = SDKClient.getInstance();
        // The progression opens and closes before the failed send, so it must survive in the
        // storage that is retried.
        server.workerDown = true;
        client.addMetric(new ProgressionData("cave-1", new ProgressionEventParams(), ProgressionEventState.Opened));
        client.addMetric(new ProgressionData("cave-1", new ProgressionEventParams(), ProgressionEventState.Closing));
        client.addMetric(new CustomEvent("before_fail", null));
        ElteNix.sendBufferedEvents();
        run.settle();

        server.workerDown = false;
        client.addMetric(new CustomEvent("after", null));
        ElteNix.sendBufferedEvents();
        run.settle();
        // The next successful send, the second body received, still carries cave-1.
        assertTrue(server.received.get(1)[1].contains("\"id\":\"cave-1\""));
    }

    @Test
    public void aProgressionClosedWhileTheStartWaitsLastsUntilItsClosing() throws Exception {
        // There is no settle after initialize, so the start is still waiting on its queued
        // requests while the progression opens and closes.
        ElteNix.initialize(run.app, "app-key", "secret-key");
        SDKClient client = SDKClient.getInstance();
        client.addMetric(new ProgressionData("lake-3", new ProgressionEventParams(), ProgressionEventState.Opened));
        Thread.sleep(1100);
        client.addMetric(new ProgressionData("lake-3", new ProgressionEventParams(), ProgressionEventState.Closing));
        // The extra two seconds of waiting must not count: the duration stays between 1 and 2,
        // fixed at the closing call.
        Thread.sleep(2000);
        run.settle();
        ElteNix.sendBufferedEvents();
        run.settle();

        // The last body received is the explicit send.
        String sent = server.received.get(server.received.size() - 1)[1];
        JSONObject progression = new JSONObject(sent).getJSONObject("1").getJSONObject("events").getJSONArray("pe").getJSONObject(0);
        long duration = progression.getJSONObject("params").getLong("duration");
        assertTrue(duration >= 1 && duration <= 2);
    }

    @Test
    public void anOpenProgressionOutlivesAMergeWithAnEmptiedList() throws Exception {
        run.start();
        ProgressionData closing = new ProgressionData("reef-2", new ProgressionEventParams(), ProgressionEventState.Closing);
        // The same closing is merged twice; after its first merge, merging it into a newly opened
        // progression must still leave reef-2 listed as open.
        new ProgressionData("reef-2", new ProgressionEventParams(), ProgressionEventState.Opened).mergeMetric(closing);
        ProgressionData reopened = new ProgressionData("reef-2", new ProgressionEventParams(), ProgressionEventState.Opened);
        reopened.mergeMetric(closing);
        assertEquals(java.util.List.of("reef-2"), reopened.getOpenedEventNames());
    }

    @Test
    public void anAnonymousUserNamedLaterKeepsItsDataUnderTheNewId() throws Exception {
        run.start();
        // The anonymous user's id is read before any name is set.
        String anonymousId = SDKClient.getInstance().getUserUdid();
        SDKClient.getInstance().addMetric(new CustomEvent("before", null));
        // Naming the user sends the stored data; the query then carries player1 as cuid and the
        // anonymous id as pcuid.
        SDKClient.getInstance().getUsersStorages().setActiveUserId("player1");
        run.settle();
        String[] sent = server.received.get(server.received.size() - 1);
        assertTrue(sent[1].contains("\"name\":\"before\""));
        assertTrue(sent[0].contains("&cuid=player1&pcuid=" + anonymousId + "&"));

        // A null id before any user is active makes the anonymous user active.
        UserStorageManager fresh = new UserStorageManager();
        fresh.setActiveUserId(null);
        // On a fresh manager that anonymous user's id is the empty string.
        assertEquals("", fresh.getActiveUserId());
    }

    @Test
    public void theBalancerCanKeepTheSavedConfigWithoutItsExcludes() throws Exception {
        // An empty exclude list under "ce" blocks every custom event, so the count stays 0.
        server.exclude = "{\"ce\":[]}";
        run.start();
        SDKClient.getInstance().addMetric(new CustomEvent("blocked", null));
        assertEquals(0, SDKClient.getInstance().getUsersStorages().getEventCount());

        // Result code 2 on the next start keeps the saved config but drops its excludes, so the
        // custom event is counted.
        server.result = 2;
        run.start();
        SDKClient.getInstance().addMetric(new CustomEvent("allowed", null));
        assertEquals(1, SDKClient.getInstance().getUsersStorages().getEventCount());
    }

    @Test
    public void excludingEverythingKeepsNoPeopleData() throws Exception {
        // The exclude value "all" blocks every metric, so setting the age leaves no pending people
        // metric.
        server.exclude = "\"all\"";
        run.start();
        ElteNix.getActivePlayer().setAge(30);
        assertNull(ElteNix.getActivePlayer().getPendingMetric());
    }
}
