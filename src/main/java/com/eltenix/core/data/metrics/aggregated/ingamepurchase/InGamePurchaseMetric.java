/*
 * Aggregates in-game purchase records for one metric. The constructor wraps a single purchase and
 * tags it with a sessionId parameter read from the active data storage's last activity time.
 * addEntry appends another metric's records, and addRecordParameter stamps a key on every record
 * held. toJSON writes one object per purchase with the key constants, the timestamp and each
 * record's parameters.
 */
package com.eltenix.core.data.metrics.aggregated.ingamepurchase;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;

import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InGamePurchaseMetric extends AggregatedMetric<InGamePurchaseMetric> {

    private static final long serialVersionUID = 1L;

    public static final String PURCHASE_ID_KEY = "purchaseId";
    public static final String PURCHASE_AMOUNT_KEY = "purchaseAmount";
    public static final String PURCHASE_PRICE_CURRENCY_KEY = "purchasePriceCurrency";
    public static final String PURCHASE_PRICE_KEY = "purchasePrice";
    public static final String PURCHASE_TYPE_KEY = "purchaseType";

    /**
     * Only the identifier given at construction; records merged in by addEntry may carry other
     * identifiers.
     */
    private String purchaseId;
    private CopyOnWriteArrayList<InGamePurchaseData> purchases;

    public InGamePurchaseMetric(String purchaseId, String purchaseType, int purchaseAmount, float purchasePrice, String purchasePriceCurrency) {
        super("In Game Purchase", "ip");
        this.purchaseId = purchaseId;
        InGamePurchaseData purchase = new InGamePurchaseData(purchaseId, purchaseType, purchaseAmount, purchasePrice, purchasePriceCurrency);
        // Added before the record joins the list, so each purchase built here carries this
        // parameter.
        purchase.addRecordParameter("sessionId",SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getLastActivityTime());
        purchases = new CopyOnWriteArrayList<InGamePurchaseData>();
        purchases.add(purchase);
    }

    @Override
    public int size() {
        // Counts records, so merging three single-purchase metrics gives 3.
        return purchases.size();
    }

    @Override
    public boolean addEntry(InGamePurchaseMetric e) {
        if (e != null) {
            // Appends references, not copies, so a later addRecordParameter on either metric
            // changes the records they share.
            purchases.addAll(e.purchases);
            return true;
        }
        return false;
    }

    @Override
    public void addRecordParameter(String key, Object value) {
        for(InGamePurchaseData purchase : purchases){
            purchase.addRecordParameter(key, value);
        }
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray inGamePurchases = new JSONArray();
            for (InGamePurchaseData pd : purchases) {
                JSONObject o = new JSONObject();
                o.put(PURCHASE_ID_KEY, pd.getPurchaseId());
                o.put(PURCHASE_AMOUNT_KEY, pd.getPurchaseAmount());
                o.put(PURCHASE_PRICE_CURRENCY_KEY, pd.getPurchasePriceCurrency());
                o.put(PURCHASE_PRICE_KEY, pd.getPurchasePrice());
                o.put(PURCHASE_TYPE_KEY, pd.getPurchaseType());
                o.put("timestamp", pd.getTimestamp());
                // Record parameters are written after the fixed keys.
                putDataProperties(o, pd.getRecordParameters());
                inGamePurchases.put(o);
            }
            result.put("entries", inGamePurchases);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    public String getPurchaseId() {
        return purchaseId;
    }
}
