/*
 * Collects currency accruals grouped by currency name, and each currency holds a list of records
 * with an amount, a timestamp and a count. A metric built from an amount and a currency starts
 * with one record. addEntry folds another metric's records in: it bumps an existing record when
 * both amount and timestamp match, and appends the record otherwise. size counts records over all
 * currencies, and toJSON writes one object per currency whose entries carry the amount multiplied
 * by the count.
 */
package com.eltenix.core.data.metrics.aggregated.currencyaccrual;

import com.eltenix.core.data.metrics.aggregated.AggregatedMetric;
import com.eltenix.core.utils.codec.UrlEncoder;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CurrencyAccrualMetric extends AggregatedMetric<CurrencyAccrualMetric> {

    private static final long serialVersionUID = 5L;

    /**
     * Maps currency name to its records; a loop over a CopyOnWriteArrayList works on a snapshot
     * taken when the loop starts.
     */
    private HashMap<String, CopyOnWriteArrayList<CurrencyAccrualData>> accruals;

    public CurrencyAccrualMetric(){
        super("Currency Accrual", "ca");
    }

    public CurrencyAccrualMetric(float amount, String currency) {
        super("Currency Accrual", "ca");
        accruals = new HashMap<>();
        accruals.put(currency, new CopyOnWriteArrayList<CurrencyAccrualData>());
        accruals.get(currency).add(new CurrencyAccrualData(amount));
    }

    @Override
    public int size() {
        int r = 0;
        // Sums records across currencies rather than counting currencies, so lists of 2 and 3
        // records give 5.
        for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> entry:accruals.entrySet()) {
            r+=entry.getValue().size();
        }
        return r;
    }

    @Override
    public boolean addEntry(CurrencyAccrualMetric entry) {
        if (entry != null) {
            for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> incoming:entry.accruals.entrySet()) {
                String currency = incoming.getKey();
                // A currency the receiver lacks gets a new list holding the incoming record
                // references, so those records are then shared by both metrics.
                if (accruals.get(currency)==null) {
                    accruals.put(currency,new CopyOnWriteArrayList<CurrencyAccrualData>());
                    accruals.get(currency).addAll(incoming.getValue());
                } else {
                    for (CurrencyAccrualData newAccData:incoming.getValue()) {
                        boolean merged = false;
                        for (CurrencyAccrualData existingAccData:accruals.get(currency)) {
                            // Matching uses exact equality on both fields: an incoming 5.0 at the
                            // same timestamp as an existing 5.0 increments the existing record
                            // instead of adding a second one.
                            if(existingAccData.getAmount()==newAccData.getAmount()&&existingAccData.getTimestamp()==newAccData.getTimestamp()){
                                existingAccData.increment();
                                merged=true;
                                break;
                            }
                        }
                        if(!merged){
                              accruals.get(currency).add(newAccData);
                        }
                    }
                }
            }
        }
        
        // False only for a null argument.
        return entry != null;
    }

    @Override
    public JSONObject toJSON() {
        JSONObject result = new JSONObject();
        try {
            JSONArray accrualsArray = new JSONArray();
            
            for (Map.Entry<String, CopyOnWriteArrayList<CurrencyAccrualData>> currentAccrual : accruals.entrySet()) {
                JSONObject currencyObj = new JSONObject();
                JSONArray amountArray = new JSONArray();
                currencyObj.put("name",UrlEncoder.identity(currentAccrual.getKey(),"UTF-8"));
                for (CurrencyAccrualData c:currentAccrual.getValue()) {
                    JSONObject amountObj = new JSONObject();
                    // Emits the record's total, so amount 2.5 with count 4 gives 10.0, with the
                    // count written beside it.
                    amountObj.put("amount",c.getAmount()*c.getCount());
                    amountObj.put("timestamp", c.getTimestamp());
                    amountObj.put("count", c.getCount());
                    amountArray.put(amountObj);
                }
                currencyObj.put("entries",amountArray);
                accrualsArray.put(currencyObj);
            }
            
            result.put("entries", accrualsArray);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
