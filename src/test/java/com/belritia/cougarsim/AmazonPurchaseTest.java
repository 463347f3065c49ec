/*
 * Robolectric test that feeds Amazon receipts to Bridge and checks two records: the engine
 * callbacks Bridge raises and the fulfilment results it reports to PurchasingService. Setup
 * empties both records before launching the game activity, so each test starts from empty lists.
 */
package com.belritia.cougarsim;

import static org.junit.Assert.assertEquals;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmazonPurchaseTest {

    @Before
    public void setUp() {
        Engine.clear();
        PurchasingService.fulfillments.clear();
        Robolectric.buildActivity(CougarSimulator.class).setup();
    }

    @Test
    public void receiptsArePurchasedRestoredCancelledOrUnavailable() {
        // r1 comes with a user id and is a purchase, r2 comes without one and is a restore, and r3
        // is flagged cancelled.
        Bridge.handlePurchase(new Receipt("r1", "gems", false), "user1");
        Bridge.handlePurchase(new Receipt("r2", "gems", false), null);
        Bridge.handlePurchase(new Receipt("r3", "gems", true), "user1");
        Bridge.handlePurchase(new Receipt("r4", null, false), "user1");
        Bridge.onConsumeProductAmazon_CallJava("r5");
        Bridge.hidePurchaseLoading();

        // The cancelled receipt gives a failure callback, and the list ends with a restore whose
        // product and receipt are both empty.
        assertEquals(Arrays.asList("callBackPurchaseAmazon(gems,r1,user1)", "callBackPurchaseAmazonRestore(gems,r2)",
                "callBackPurchaseAmazonFailure(error)", "callBackPurchaseAmazonRestore(,)"), Engine.received);
        // The cancelled r3 reports no fulfilment, r4 has no product and is marked unavailable, and
        // the direct consume of r5 is fulfilled.
        assertEquals(Arrays.asList("r1:FULFILLED", "r2:FULFILLED", "r4:UNAVAILABLE", "r5:FULFILLED"),
                PurchasingService.fulfillments);
    }
}
