/*
 * Launches the game activity under Robolectric and checks that start-up stores the instance in
 * both static fields and starts the download service.
 */
package com.belritia.cougarsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import com.belritia.extra.download.SampleDownloaderService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CougarSimulatorTest {

    @Test
    public void launchSetsStaticsAndStartsDownloadService() {
        CougarSimulator game = Robolectric.buildActivity(CougarSimulator.class).setup().get();

        assertSame(game, CougarSimulator.activity);
        assertSame(game, CougarSimulator.oThis);
        // The next service recorded by the application's shadow must be SampleDownloaderService.
        assertEquals(SampleDownloaderService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }
}
