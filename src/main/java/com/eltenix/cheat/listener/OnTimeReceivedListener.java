package com.eltenix.cheat.listener;

/**
 * Implemented by callers that wait for the server time to arrive.
 */
public interface OnTimeReceivedListener {

    /**
     * Called with the server time in Unix seconds.
     */
    void onTimeReceived(long time);
}
