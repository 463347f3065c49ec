/*
 * Callback that receives the outcome of a time check as a TimeStatus.
 */
package com.eltenix.cheat.listener;

import com.eltenix.cheat.consts.TimeStatus;

public interface OnTimeVerifyListener {

    void onVerify(TimeStatus status);
}
