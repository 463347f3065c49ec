package com.belritia.extra.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the downloader's retry alarm and starts the download service again.
 */
public class SampleAlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Each alarm starts the service again; nothing from the alarm intent is passed on.
        context.startService(new Intent(context, SampleDownloaderService.class));
    }
}
