/*
 * Lazily created singleton that takes in push messages and only writes info logs under the
 * "ElteNix" tag: the plain handler logs the whole payload, and the hidden one logs only the
 * message's system id.
 */
package com.eltenix.push;

import android.content.Context;
import android.content.Intent;

import com.eltenix.core.utils.log.CoreLog;
import com.eltenix.push.data.PushMessage;

public class PushManager {

    private static PushManager instance;

    /**
     * The instance is made on the first call, and every later call returns that same object.
     */
    public static PushManager getInstance() {
        if (instance == null)
            instance = new PushManager();
        return instance;
    }

    public void onMessageReceived(PushMessage message) {
        CoreLog.i("ElteNix", "Push message received: " + message);
    }

    /**
     * A hidden message carries data only: no notification is shown for it.
     */
    public void handleHiddenMessage(Context context, PushMessage message, Intent intent) {
        CoreLog.i("ElteNix", "Hidden push message, not shown: " + message.getSystemId());
    }
}
