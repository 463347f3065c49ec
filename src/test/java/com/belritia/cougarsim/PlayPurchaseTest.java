/*
 * Runs Google Play billing through Bridge with a test BillingClient that fails a purchase unless
 * one has been paid for in advance. Setup resets the client and every static list and map that
 * Bridge keeps, then registers one consumable product and one one-time product.
 */
package com.belritia.cougarsim;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayPurchaseTest {

    @Before
    public void setUp() {
        Engine.clear();
        BillingClient.resetForTest();
        Bridge.mBillingClient = null;
        Bridge.ArrayProducts = null;
        Bridge.ArrayTypes = null;
        // Purchases, done purchases and product details are static, so they are cleared or they
        // would leak from the last test.
        Bridge.purchases_map.clear();
        Bridge.purchases_done.clear();
        Bridge.sku_details.clear();
        Robolectric.buildActivity(CougarSimulator.class).setup();
        // coins, added with "true", is the product that gets consumed; no_ads, added with "false",
        // is the one-time product that gets acknowledged and kept.
        Bridge.onAddProduct("coins", "true");
        Bridge.onAddProduct("no_ads", "false");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unpaidBuyFailsWithToast() {
        // With no paid purchase queued, the test client reports a cancel, which Bridge turns into
        // a failure callback and a "Cancelled by user" toast.
        Bridge.onBuyProduct("coins");
        idle();

        assertEquals(Arrays.asList("callBackPurchaseFailure(error)"), Engine.received);
        assertEquals("Cancelled by user", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void paidBuysAreConsumedOrAcknowledgedAndOneTimeIsRestored() {
        // Only the next purchase is paid, so this is set again before the second buy.
        BillingClient.payNextPurchaseForTest();
        Bridge.onBuyProduct("coins");
        idle();
        BillingClient.payNextPurchaseForTest();
        Bridge.onBuyProduct("no_ads");
        idle();
        assertEquals(Arrays.asList("callBackPurchase(coins,,)", "callBackPurchase(no_ads,,)"), Engine.received);

        // a new install: the consumed coins are gone, the acknowledged one-time product comes back once
        Engine.clear();
        Bridge.purchases_map.clear();
        Bridge.purchases_done.clear();
        Bridge.onRestore();
        idle();
        // The restore brings back no_ads once and then sends a purchase callback with empty
        // fields, and coins does not return.
        assertEquals(Arrays.asList("callBackPurchase(no_ads,,)", "callBackPurchase(,,)"), Engine.received);
    }
}
