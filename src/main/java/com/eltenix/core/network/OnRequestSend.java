/*
 * Callback that is handed the Response once a request has been sent.
 */
package com.eltenix.core.network;

public interface OnRequestSend {
    void OnSend(Response response);
}
