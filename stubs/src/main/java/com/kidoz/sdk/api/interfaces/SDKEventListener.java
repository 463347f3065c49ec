// Stand-in for the Kidoz ads SDK's initialisation listener.
package com.kidoz.sdk.api.interfaces;

public interface SDKEventListener {

    void onInitSuccess();

    void onInitError(String error);
}
