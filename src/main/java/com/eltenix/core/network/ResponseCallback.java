/*
 * Callback that receives the NetworkStorage once the balancer has answered.
 */
package com.eltenix.core.network;

import com.eltenix.core.logic.NetworkStorage;

public interface ResponseCallback {
    void onResult(NetworkStorage networkStorage);
}
