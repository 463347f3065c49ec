package com.eltenix.cheat.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.eltenix.AnalyticsRun;
import com.eltenix.cheat.consts.TimeStatus;
import com.eltenix.cheat.listener.OnTimeVerifyListener;
import com.eltenix.core.utils.IOUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeVerifierTest {

    private AnalyticsRun run;
    private TimeStatus status;

    @Before
    public void setUp() throws Exception {
        run = new AnalyticsRun();
        run.start();
    }

    /** One run of the app: a new TimeVerifier verifies against the saved time (if given) and the server time. */
    private TimeStatus verifyOnce(Long savedTime, long serverTime) throws Exception {
        // TimeVerifier is a singleton; clearing it makes each call a fresh run.
        AnalyticsRun.clearInstance(TimeVerifier.class);
        if (savedTime != null) {
            // The "timed" file holds seconds as decimal text. Passing null keeps what the previous
            // run saved.
            IOUtils.saveString(run.app, "timed", String.valueOf(savedTime));
        }
        run.server.serverTime = serverTime;
        status = null;
        TimeVerifier.getInstance().verify(new OnTimeVerifyListener() {
            @Override
            public void onVerify(TimeStatus result) {
                status = result;
            }
        });
        run.settle();
        return status;
    }

    private static long now() {
        // Seconds, the same unit as the saved and the server time.
        return System.currentTimeMillis() / 1000L;
    }

    @Test
    public void clockIsValidForwardOrRewindAgainstSavedAndServerTime() throws Exception {
        // Saved 600 s ago with the server agreeing on now, so the clock is valid.
        assertEquals(TimeStatus.Valid, verifyOnce(now() - 600, now()));
        // The device clock is two hours ahead of the server.
        assertEquals(TimeStatus.Forward, verifyOnce(now() - 600, now() - 7200));
        // The last run saved a time two hours later than the clock shows now.
        assertEquals(TimeStatus.Rewind, verifyOnce(now() + 7200, now()));
    }

    @Test
    public void eachRunSavesItsOwnTimeForTheNextRun() throws Exception {
        long before = now();
        // The loaded time is 7200 s ahead of now, so this run reports a rewind.
        assertEquals(TimeStatus.Rewind, verifyOnce(now() + 7200, now()));
        long saved = Long.parseLong(IOUtils.loadString(run.app.getFileStreamPath("timed")));
        // The saved value lies between before and now, so it is this run's clock, not the rewound
        // time it loaded.
        assertTrue(saved >= before && saved <= now());
        // The later run compares with that time, not with the rewound one it loaded.
        assertEquals(TimeStatus.Valid, verifyOnce(null, now()));
    }
}
