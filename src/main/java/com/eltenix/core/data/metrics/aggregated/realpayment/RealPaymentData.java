/*
 * Holds one real-money payment: URL-encoded payment id and currency code, the price, the creation
 * time and extra parameters. RealPaymentMetric groups these by name and writes their fields to
 * JSON.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.codec.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class RealPaymentData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String paymentId;
    private float inAppPrice;
    private String inAppCurrencyISOCode;
    private long timestamp;

    private HashMap<String, Object> recordParameters;

    public RealPaymentData(String paymentId, float inAppPrice, String inAppCurrencyISOCode) {

        // If encoding throws, the error is logged and later fields keep their defaults, including
        // a null parameter map. The accessors below create that map on demand for this reason.
        try {
            // Stored already encoded, so the getters return encoded text and RealPaymentMetric
            // writes it unchanged.
            this.paymentId = UrlEncoder.encode(paymentId, "UTF-8");
            this.inAppPrice = inAppPrice;
            this.inAppCurrencyISOCode = UrlEncoder.encode( inAppCurrencyISOCode,"UTF-8");
            timestamp = DeviceUtils.getCurrentUnixTime();

            recordParameters = new HashMap<String, Object>();
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    public String getPaymentId() {
        return paymentId;
    }

    public float getInAppPrice() {
        return inAppPrice;
    }

    public String getInAppCurrencyISOCode() {
        return inAppCurrencyISOCode;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void addRecordParameter(String name, Object value) {
        if (recordParameters == null)
            recordParameters = new HashMap<String, Object>();
        recordParameters.put(name, value);
    }

    public HashMap<String, Object> getRecordParameters() {
        if (recordParameters == null)
            recordParameters = new HashMap<String, Object>();
        return recordParameters;
    }

}
