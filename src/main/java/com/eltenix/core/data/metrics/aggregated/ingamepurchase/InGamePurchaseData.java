/*
 * Holds one in-game purchase record: identifier, type and currency passed through
 * UrlEncoder.identity, amount and price as given, a timestamp taken at construction, and a map of
 * extra record parameters that the metric adds to and reads when building JSON.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.utils.DeviceUtils;
import com.eltenix.core.utils.codec.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

public final class InGamePurchaseData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String purchaseId;
    private String purchaseType;
    private int purchaseAmount;
    private long timestamp;
    private float purchasePrice;
    private String purchasePriceCurrency;
    private HashMap<String, Object> recordParameters;

    public InGamePurchaseData(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
        // If an identity call throws, the later assignments in this block are skipped and
        // recordParameters stays null; the timestamp is still set because it follows the catch.
        try {
            this.purchaseId=UrlEncoder.identity(purchaseId, "UTF-8");
            this.purchaseType = UrlEncoder.identity(purchaseType, "UTF-8");
            this.purchaseAmount = purchaseAmount;
            this.purchasePrice = purchasePrice;
            this.purchasePriceCurrency = UrlEncoder.identity(purchasePriceCurrency, "UTF-8");
            recordParameters = new HashMap<String, Object>();
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
        this.timestamp = DeviceUtils.getCurrentUnixTime();
    }

    public String getPurchaseId() {
        return purchaseId;
    }

    public String getPurchaseType() {
        return purchaseType;
    }

    public int getPurchaseAmount() {
        return purchaseAmount;
    }

    public float getPurchasePrice() {
        return purchasePrice;
    }

    public String getPurchasePriceCurrency() {
        return purchasePriceCurrency;
    }

	public long getTimestamp() {
        return timestamp;
    }

    /**
     * Creates the map lazily to cover a construction that failed before creating it; put replaces
     * any earlier value under the same name.
     */
    public void addRecordParameter(String name, Object value) {
        if (recordParameters == null) {
            recordParameters = new HashMap<String, Object>();
        }
        recordParameters.put(name, value);
    }

    /**
     * Returns the live map, not a copy, so changes the caller makes reach this record.
     */
    public HashMap<String, Object> getRecordParameters() {
        if (recordParameters == null) {
            recordParameters = new HashMap<String, Object>();
        }
        return recordParameters;
    }
}
