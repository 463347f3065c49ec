/*
 * Follows the download service's retry path. Launching the game starts the service, which handles
 * its start command, stops itself and schedules an alarm. Sending that alarm's broadcast then
 * starts the service again.
 */
package com.belritia.extra.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;

import com.belritia.cougarsim.CougarSimulator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SampleDownloaderServiceTest {

    @Test
    public void refusedLicenceSchedulesRetryAlarmThatStartsServiceAgain() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(CougarSimulator.class).setup();
        // The intent that the game used to start the service is reused, so the built service
        // receives the same intent.
        Intent started = shadowOf(app).getNextStartedService();

        ServiceController<SampleDownloaderService> service =
                Robolectric.buildService(SampleDownloaderService.class, started).create().startCommand(0, 1);
        // The service stops itself while handling the start command.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        // The retry is read from the next scheduled alarm and must be a broadcast aimed at
        // SampleAlarmReceiver.
        PendingIntent retry = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm().operation;
        assertTrue(shadowOf(retry).isBroadcast());
        assertEquals(SampleAlarmReceiver.class.getName(), shadowOf(retry).getSavedIntent().getComponent().getClassName());

        // Sending the alarm and idling the main looper lets the receiver run and start the service
        // once more.
        retry.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
