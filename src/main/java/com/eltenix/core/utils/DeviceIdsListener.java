/*
 * Receives the current device id and the previous one, which is null when there was none.
 */
package com.eltenix.core.utils;

public interface DeviceIdsListener {
    void onDeviceIds(String udid, String previousId);
}
