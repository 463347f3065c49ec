// Stand-in for Amazon in-app purchasing's PurchasingService: records each fulfilment the app reports.
package com.amazon.device.iap;

import com.amazon.device.iap.model.FulfillmentResult;

import java.util.ArrayList;
import java.util.List;

public final class PurchasingService {

    /** Fulfilments reported, in order, as "receiptId:RESULT". */
    public static final List<String> fulfillments = new ArrayList<>();

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        fulfillments.add(receiptId + ":" + fulfillmentResult);
    }
}
