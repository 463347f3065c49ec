// Stand-in for Google Play Billing's BillingClient: a store account that holds no paid purchase and whose buy flow
// ends cancelled by the user; only a test's own call (payNextPurchaseForTest) makes the next buy flow paid, and the
// purchase is then held until it is consumed. Listeners are called on the main looper, as on a device.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
    }

    public static final class FeatureType {
        public static final String SUBSCRIPTIONS = "subscriptions";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> held = new ArrayList<>();
    private static boolean payNext;
    private static int orders;

    /** Test hook: the store forgets every purchase and buy flows end cancelled again. */
    public static void resetForTest() {
        held.clear();
        payNext = false;
    }

    /** Test hook: the player pays in the next buy flow. */
    public static void payNextPurchaseForTest() {
        payNext = true;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Setup always succeeds and onBillingServiceDisconnected is never called, unlike the real
     * service, which can fail or drop.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    /**
     * Every feature is reported supported, whatever the device.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /**
     * Details come back for every requested SKU, even ones the store does not sell; the real query
     * returns only known products.
     */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) details.add(new SkuDetails(sku, params.getSkuType()));
        post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails details = params.getSkuDetails();
        if (!payNext) {
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            payNext = false;
            final Purchase purchase = new Purchase(details.getSku(), details.getType(), "token-" + ++orders, false);
            held.add(purchase);
            post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                    Collections.singletonList(purchase)));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    private static int indexOf(String token) {
        for (int i = 0; i < held.size(); i++) {
            if (held.get(i).getPurchaseToken().equals(token)) return i;
        }
        return -1;
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener responseListener) {
        final String token = params.getPurchaseToken();
        int i = indexOf(token);
        if (i >= 0) held.remove(i);
        final int code = i >= 0 ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        post(() -> responseListener.onConsumeResponse(new BillingResult(code), token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params,
                                    final AcknowledgePurchaseResponseListener responseListener) {
        int i = indexOf(params.getPurchaseToken());
        if (i >= 0) {
            Purchase p = held.get(i);
            held.set(i, new Purchase(p.getSku(), p.getType(), p.getPurchaseToken(), true));
        }
        final int code = i >= 0 ? BillingResponseCode.OK : BillingResponseCode.ERROR;
        post(() -> responseListener.onAcknowledgePurchaseResponse(new BillingResult(code)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : held) {
            if (p.getType().equals(skuType)) list.add(p);
        }
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), list);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Unlike Play Billing, build() accepts a null listener and does not require
         * enablePendingPurchases() to have been called.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
