/*
 * Routes lifecycle events to AppLifecycleListener with direct calls: ON_START calls
 * onMoveToForeground, ON_STOP calls onMoveToBackground, and every other event does nothing. The
 * onAny pass is ignored because the listener has no any-event handler. When a MethodCallsLogger is
 * supplied, a call goes through only if approveCall returns true for that method name. Each
 * matched event returns at once, so a single event calls at most one method.
 */
package com.belritia.extra.lifecycle;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class AppLifecycleListener_LifecycleAdapter implements GeneratedAdapter {
    final AppLifecycleListener mReceiver;

    AppLifecycleListener_LifecycleAdapter(AppLifecycleListener receiver) {
        this.mReceiver = receiver;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
        } else {
            if (event == Lifecycle.Event.ON_START) {
                if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                    this.mReceiver.onMoveToForeground();
                }
                return;
            }

            if (event == Lifecycle.Event.ON_STOP) {
                if (!hasLogger || logger.approveCall("onMoveToBackground", 1)) {
                    this.mReceiver.onMoveToBackground();
                }
                return;
            }
        }
    }
}
