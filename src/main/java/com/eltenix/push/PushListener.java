/*
 * Callback that receives a text error when push registration fails.
 */
package com.eltenix.push;

public interface PushListener {

    void onFailedToRegisteredForPushNotifications(String error);
}
