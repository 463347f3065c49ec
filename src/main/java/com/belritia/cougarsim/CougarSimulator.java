package com.belritia.cougarsim;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.belritia.extra.download.SampleDownloaderService;
import com.belritia.extra.lifecycle.AppLifecycleListener;

public class CougarSimulator extends Activity {

    /**
     * Set in onCreate to the most recently created instance; null until then.
     */
    public static Activity activity;
    public static CougarSimulator oThis;
    /**
     * Only the value 1 is tested; the handler resets it to 0 on the next foreground message.
     */
    public static int nIgnorePause = 0;
    public static boolean bChild = false;
    public static boolean bGdpr = false;

    public static native void onUserReward(boolean bValue);

    // what 1 = app moved to foreground, what 2 = app moved to background (sent by AppLifecycleListener).
    // While nIgnorePause is 1 (a Play Games screen or the purchase flow is open) both are passed over,
    // and the foreground message sets it back to 0.
    public Handler oUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (nIgnorePause == 1) {
                if (msg.what == 1) {
                    nIgnorePause = 0;
                }
            } else if (msg.what == 1) {
                Log("app moved to foreground");
            } else if (msg.what == 2) {
                Log("app moved to background");
            }
        }
    };

    public static void Log(String s) {
        android.util.Log.d(Globals.sApplicationName, s);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        oThis = this;

        // The observer is added on every onCreate, so a recreated activity adds another one.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        // Started on every onCreate, including recreation after a configuration change.
        startService(new Intent(this, SampleDownloaderService.class));
    }

}   // class CougarSimulator
