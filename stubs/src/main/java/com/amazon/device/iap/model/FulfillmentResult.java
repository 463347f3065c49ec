// Stand-in for Amazon in-app purchasing's FulfillmentResult: whether the app delivered a purchased item.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
