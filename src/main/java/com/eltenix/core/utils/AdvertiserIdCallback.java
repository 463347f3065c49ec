/*
 * Receives the advertising id, or null, and whether ad tracking is limited.
 */
package com.eltenix.core.utils;

public interface AdvertiserIdCallback {
    void onResult(String advertisingId, boolean limitAdTracking);
}
