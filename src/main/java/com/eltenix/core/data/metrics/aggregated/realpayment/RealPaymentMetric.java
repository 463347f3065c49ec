/*
 * Aggregates real payments by name for upload. Each instance starts with one payment, addEntry
 * appends another instance's payments under the same names, and toJSON writes one object per name
 * with its payments as entries. Every stored payment is counted and serialized, and building JSON
 * removes nothing.
 */
package com.eltenix.core.data.metrics.aggregated.realpayment;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class RealPaymentMetric extends AggregatedMetric<RealPaymentMetric> {

    private static final long serialVersionUID = 1L;

    /**
     * Maps a payment name to the payments recorded under it, in the order they were added.
     */
    private HashMap<String, CopyOnWriteArrayList<RealPaymentData>> records;

    public RealPaymentMetric(String name, String paymentId, float inAppPrice, String inAppCurrencyISOCode) {
        super("Real payment", "rp");
        RealPaymentData realPaymentData = new RealPaymentData(paymentId, inAppPrice, inAppCurrencyISOCode);
        // The session id is the active data storage's last activity time, so SDKClient has to be
        // set up first.
        realPaymentData.addRecordParameter("sessionId", SDKClient.getInstance().getUsersStorages().getActiveDataStorage().getLastActivityTime());
        records = new HashMap<String, CopyOnWriteArrayList<RealPaymentData>>();
        records.put(name, new CopyOnWriteArrayList<RealPaymentData>());
        records.get(name).add(realPaymentData);
    }

    @Override
    public boolean addEntry(RealPaymentMetric metric) {
        // Payments are appended by reference, so the argument's RealPaymentData objects become
        // shared with this metric. The result is false only for a null argument.
        if (metric != null)
            for (Iterator<Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>>> it = metric.records.entrySet().iterator(); it.hasNext();) {
                Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry = it.next();
                String name = entry.getKey();
                // Existing {"gems":[p1]} plus incoming {"gems":[p2], "coins":[p3]} gives
                // {"gems":[p1, p2], "coins":[p3]}.
                if (records.get(name) == null) {
                    records.put(name, new CopyOnWriteArrayList<RealPaymentData>());
                }
                records.get(name).addAll(entry.getValue());
            }
        return metric != null;
    }

    @Override
    public void addRecordParameter(String name, Object value) {
        // Sets the parameter on every payment stored so far, under all names, overwriting an
        // earlier value for that key. Payments added afterwards do not get it.
        for (Iterator<Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>>> it = records.entrySet().iterator(); it.hasNext(); )
            for (RealPaymentData data : it.next().getValue())
                data.addRecordParameter(name, value);
    }

    @Override
    public int size() {
        // Counts every payment under every name.
        int size = 0;

        for (CopyOnWriteArrayList<RealPaymentData> values : records.values())
            size += values.size();

        return size;
    }

    @Override
    public JSONObject toJSON() {

        JSONObject json = new JSONObject();

        try {
            JSONArray entriesJA = new JSONArray();
            for (Iterator<Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>>> it = records.entrySet()
                    .iterator(); it.hasNext(); ) {
                Map.Entry<String, CopyOnWriteArrayList<RealPaymentData>> entry = it.next();
                CopyOnWriteArrayList<RealPaymentData> payments = entry.getValue();

                JSONObject event = new JSONObject();
                // Only the name is encoded here. orderId and currencyCode were already encoded
                // when the payment was built.
                event.put("name", UrlEncoder.encode(entry.getKey(), "UTF-8"));

                JSONArray paymentsJA = new JSONArray();
                for (RealPaymentData payment : payments) {
                    JSONObject paymentJO = new JSONObject();
                    paymentJO.put("orderId", payment.getPaymentId());
                    paymentJO.put("price", payment.getInAppPrice());
                    paymentJO.put("currencyCode", payment.getInAppCurrencyISOCode());
                    paymentJO.put("timestamp", payment.getTimestamp());
                    putDataProperties(paymentJO, payment.getRecordParameters());
                    paymentsJA.put(paymentJO);
                }
                event.put("entries", paymentsJA);
                entriesJA.put(event);
            }

            json.put("entries", entriesJA);
        } catch (Exception e) {
            // On failure the trace is printed and the object built so far is returned, without
            // "entries".
            e.printStackTrace();
        }

        return json;
    }
}
