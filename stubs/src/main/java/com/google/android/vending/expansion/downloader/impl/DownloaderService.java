// Stand-in for the Play APK-expansion downloader library's DownloaderService: its licence check takes the app's
// public key and salt, and its licence server always refuses, so a started service schedules its retry alarm (a
// broadcast to getAlarmReceiverClassName()) and stops.
package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class DownloaderService extends Service {

    private static final long RETRY_DELAY_MS = 60 * 1000;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** The licence server's answer for this key and salt: it always refuses. */
    private static boolean isLicensed(String publicKey, byte[] salt) {
        // The library asks Play's licensing server; this stub always refuses.
        return false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isLicensed(getPublicKey(), getSALT())) {
            // The licence check is refused: try again later.
            Intent alarmIntent = new Intent();
            alarmIntent.setClassName(this, getAlarmReceiverClassName());
            PendingIntent retry = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, retry);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
