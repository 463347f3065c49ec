// Stand-in for Google Play Billing's Purchase: a paid purchase held by the store account (immutable, as returned).
package com.android.billingclient.api;

import java.util.List;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String sku;
    private final String type;
    private final String purchaseToken;
    private final boolean acknowledged;

    Purchase(String sku, String type, String purchaseToken, boolean acknowledged) {
        this.sku = sku;
        this.type = type;
        this.purchaseToken = purchaseToken;
        this.acknowledged = acknowledged;
    }

    String getType() {
        return type;
    }

    /**
     * Always PURCHASED, unlike the real class, which can report PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getOriginalJson() {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + purchaseToken
                + "\",\"acknowledged\":" + acknowledged + "}";
    }

    /**
     * Empty here; the real signature signs the original JSON.
     */
    public String getSignature() {
        return "";
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + getOriginalJson();
    }

    public static class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
