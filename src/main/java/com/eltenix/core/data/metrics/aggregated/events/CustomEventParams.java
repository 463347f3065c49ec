package com.eltenix.core.data.metrics.aggregated.events;

import com.eltenix.core.logic.NetworkStorage;
import com.eltenix.core.logic.SDKClient;
import com.eltenix.core.utils.codec.UrlEncoder;
import com.eltenix.core.utils.log.CoreLog;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Custom event params.<br>
 * This class provides an ability to store some parameters tied with event<br>
 */

public final class CustomEventParams implements Serializable {

    private static final String TAG = "CustomEventParams";

    private static final long serialVersionUID = 1L;

    private HashMap<String, Number> numberParams;
    private HashMap<String, String> stringParams;
    private HashMap<String, Long> longParams;
    /**
     * Static and overwritten by every constructor, so all instances share the limit from the most
     * recently constructed one.
     */
    private static int maxParams = 10;

    public CustomEventParams(){
        numberParams = new HashMap<String, Number>();
        stringParams = new HashMap<String, String>();
        longParams = new HashMap<String, Long>();
        NetworkStorage n = SDKClient.getInstance().getNetworkStorage();
        // Falls back to 10 when no NetworkStorage is available.
        maxParams = n == null ? 10 : n.getEventParamsCount();
    }

    /**
     * method puts int number value into map
     * @param key name of parameter
     * @param value int value of parameter
     */
    public void putInteger(String key, int value) {
        // A null key is dropped silently, without logging and without using a slot.
        if (key == null) {
            return;
        }
        // The check counts entries, not keys. At the limit, a put for a key already present is
        // rejected even though it would only overwrite. Below the limit, a repeated key overwrites
        // without raising the count.
        if (canAddParam()) {
            addNumberParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

    /**
     * method puts String value into map
     * @param key name of parameter
     * @param value String value of parameter
     */
    public void putString(String key, String value) {
        if (key == null) {
            return;
        }
        if (canAddParam()) {
            addStringParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

    /**
     * method puts float number value into map
     * @param key name of parameter
     * @param value float value of parameter
     */
    public void putFloat(String key, float value) {
        if (key == null) {
            return;
        }
        if (canAddParam()) {
            addNumberParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

    /**
     * method puts double number value into map
     * @param key name of parameter
     * @param value double value of parameter
     */
    public void putDouble(String key, double value) {
        if (key == null) {
            return;
        }
        if (canAddParam()) {
            addNumberParam(key, value);
        } else {
            CoreLog.i(TAG, "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

    /**
     * method puts long number value into map
     * @param key name of parameter
     * @param value long value of parameter
     */
    public void putLong(String key, long value) {
        if (key == null) {
            return;
        }
        if (canAddParam()) {
            // Long values go into numberParams along with the other numbers.
            addNumberParam(key, value);
        } else {
            CoreLog.i("ElteNix", "You have exceeded the maximum number of arguments for the event. Maximum count is " + maxParams);
        }
    }

    private void addStringParam(final String key, final String value) {
        // A null string value is dropped without using a slot.
        if (key == null || value == null) {
            return;
        }
        try {
            // Key and value are stored as returned by UrlEncoder.identity. If it throws, the error
            // is logged and the parameter is not stored.
            stringParams.put(UrlEncoder.identity(key,"UTF-8"), UrlEncoder.identity(value,"UTF-8"));
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    private void addNumberParam(final String key, final Number value) {
        if (key == null || value == null) {
            return;
        }
        try {
            numberParams.put(UrlEncoder.identity(key,"UTF-8"), value);
        } catch (Exception e) {
            CoreLog.e("ElteNix", "", e);
        }
    }

    private boolean canAddParam() {
        // Strict less-than. With maxParams 10, ten parameters are accepted and the eleventh is
        // rejected.
        return paramCount() < maxParams;
    }

    int paramCount() {
        // A key present in more than one map counts once per map.
        return numberParams.size() + stringParams.size() + longParams.size();
    }

    /**
     * These getters return the live maps, so changes made through them affect this instance.
     */
    HashMap<String, Number> getNumberParams() {
        return numberParams;
    }

    HashMap<String, String> getStringParams() {
        return stringParams;
    }

    HashMap<String, Long> getLongParams() {
        return longParams;
    }
}
