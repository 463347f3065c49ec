/*
 * Turns ON_START and ON_STOP lifecycle events into delayed messages on CougarSimulator's UI
 * handler. A start posts what=1 after 200 ms, and a stop posts what=2 after 50 ms, each carrying
 * this listener as obj. bPause makes each transition post once: a start is forwarded only after a
 * stop, and a repeated stop is ignored.
 */
package com.belritia.extra.lifecycle;

import android.os.Message;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.belritia.cougarsim.CougarSimulator;

public class AppLifecycleListener implements LifecycleObserver {

    /**
     * This is true between a forwarded stop and the next start, and it begins false, so the first
     * ON_START posts nothing.
     */
    public boolean bPause = false;

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onMoveToForeground() {
        // app moved to foreground
        if (bPause) {
            Message callOnForeground = new Message();
            callOnForeground.what = 1;
            callOnForeground.obj = this;
            CougarSimulator.oThis.oUIHandler.sendMessageDelayed(callOnForeground, 200);
            bPause = false;
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onMoveToBackground() {
        // app moved to background
        if (!bPause) {
            Message callOnBackground = new Message();
            callOnBackground.what = 2;
            callOnBackground.obj = this;
            CougarSimulator.oThis.oUIHandler.sendMessageDelayed(callOnBackground, 50);
            bPause = true;
        }
    }

}
