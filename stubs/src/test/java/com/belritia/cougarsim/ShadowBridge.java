// Stand-in for the native game engine's side of Bridge: its native callbacks are recorded into Engine.received.
package com.belritia.cougarsim;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Each native callback of Bridge is replaced by a method that only appends "name(arg1,...)" to
 * Engine.received, so no call reaches native engine code.
 */
@Implements(Bridge.class)
public class ShadowBridge {

    @Implementation
    protected static void callBackGameCenterLogin(boolean success) {
        Engine.record("callBackGameCenterLogin", success);
    }

    @Implementation
    protected static void callBackPurchase(String sSKU, String json, String signature) {
        Engine.record("callBackPurchase", sSKU, json, signature);
    }

    @Implementation
    protected static void callBackPurchaseFailure(String failure) {
        Engine.record("callBackPurchaseFailure", failure);
    }

    @Implementation
    protected static void callBackPurchaseRestore(String sSKU, String json, String signature) {
        Engine.record("callBackPurchaseRestore", sSKU, json, signature);
    }

    @Implementation
    protected static void callBackPurchaseAmazon(String sSKU, String sReceiptId, String sUserId) {
        Engine.record("callBackPurchaseAmazon", sSKU, sReceiptId, sUserId);
    }

    @Implementation
    protected static void callBackPurchaseAmazonRestore(String sSKU, String sReceiptId) {
        Engine.record("callBackPurchaseAmazonRestore", sSKU, sReceiptId);
    }

    @Implementation
    protected static void callBackPurchaseAmazonFailure(String failure) {
        Engine.record("callBackPurchaseAmazonFailure", failure);
    }
}
