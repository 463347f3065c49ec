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

    public static Activity activity;
    public static CougarSimulator oThis;
    public static int nIgnorePause = 0;
    public static boolean bChild = false;
    public static boolean bGdpr = false;

    public static native void onUserReward(boolean bValue);

    // what 1 = app moved to foreground, what 2 = app moved to background (sent by AppLifecycleListener)
    public Handler oUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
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

        ProcessLifecycleOwner.get().getLifecycle().addObserver(new AppLifecycleListener());

        startService(new Intent(this, SampleDownloaderService.class));
    }

}   // class CougarSimulator
