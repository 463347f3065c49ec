/*
 * Checks that isGooglePlayAvailable returns false when the availability check reports
 * SERVICE_MISSING and passes exactly one message, carrying that code, to the error callback.
 */
package com.eltenix.push.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.common.ConnectionResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayCheckerTest {

    @Test
    public void missingPlayServicesAreReportedToTheListener() {
        List<String> errors = new ArrayList<>();
        assertFalse(GooglePlayChecker.isGooglePlayAvailable(RuntimeEnvironment.getApplication(), errors::add));
        // With SERVICE_MISSING at 1 the expected message ends in "Code: 1".
        assertEquals(Collections.singletonList("This device is not supported. Code: " + ConnectionResult.SERVICE_MISSING), errors);
    }
}
