/*
 * Checks the three start-up modes that Bridge offers the engine: child, privacy and normal. Each
 * mode is judged by the services it brings up: the Kidoz interstitial, the Google API client, the
 * analytics SDK client's application key, and the Unity Ads metadata committed for consent. Setup
 * clears all of these first, because they are statics that outlive a test, and then launches the
 * game activity.
 */
package com.belritia.cougarsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belritia.extra.ads.KidozAdDisplayer;
import com.eltenix.AnalyticsRun;
import com.eltenix.core.logic.SDKClient;
import com.unity3d.ads.metadata.MetaData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeSdkModesTest {

    @Before
    public void setUp() throws Exception {
        // Resets the analytics singleton so its application key stays null unless the mode under
        // test starts the SDK.
        AnalyticsRun.clearInstance(SDKClient.class);
        Bridge.mGoogleApiClient = null;
        KidozAdDisplayer.mKidozInterstitial = null;
        MetaData.committedForTest().clear();
        Robolectric.buildActivity(CougarSimulator.class).setup();
    }

    @Test
    public void childModeStartsAdNetworksOnly() {
        Bridge.ChildSDK_CallJAVA();

        assertTrue(CougarSimulator.bChild);
        assertFalse(CougarSimulator.bGdpr);
        assertNotNull(KidozAdDisplayer.mKidozInterstitial);
        assertNull(Bridge.mGoogleApiClient);
        // A null application key shows that child mode never initialised the analytics SDK.
        assertNull(SDKClient.getInstance().getApplicationKey());
        // Child mode commits no consent metadata.
        assertTrue(MetaData.committedForTest().isEmpty());
    }

    @Test
    public void privacyModeRecordsNoConsentAndStartsGameServicesWithoutAnalytics() {
        Bridge.PrivacyModeSDK_CallJAVA();

        assertTrue(CougarSimulator.bGdpr);
        assertFalse(CougarSimulator.bChild);
        // Privacy mode commits gdpr.consent as false, yet still starts ads and game services.
        assertEquals(false, MetaData.committedForTest().get("gdpr.consent"));
        assertNotNull(KidozAdDisplayer.mKidozInterstitial);
        assertNotNull(Bridge.mGoogleApiClient);
        assertNull(SDKClient.getInstance().getApplicationKey());
    }

    @Test
    public void normalModeStartsAnalyticsGameServicesAndAdNetworksWithoutGdpr() {
        Bridge.NormalSDK_CallJAVA();

        assertFalse(CougarSimulator.bChild);
        assertFalse(CougarSimulator.bGdpr);
        assertNotNull(KidozAdDisplayer.mKidozInterstitial);
        assertNotNull(Bridge.mGoogleApiClient);
        assertNotNull(SDKClient.getInstance().getApplicationKey());
        // Normal mode starts analytics and commits no consent metadata, unlike privacy mode.
        assertTrue(MetaData.committedForTest().isEmpty());
    }
}
