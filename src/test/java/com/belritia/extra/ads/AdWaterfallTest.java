/*
 * Checks the rewarded video and interstitial waterfall, where Kidoz is tried before Unity Ads and
 * a filled ad is used up once shown. Test hooks on both networks fill one ad each and set how a
 * Unity Ads video finishes. A reward reaches the engine only from the Kidoz rewarded ad or a
 * completed Unity Ads video; interstitials send nothing.
 */
package com.belritia.extra.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belritia.cougarsim.CougarSimulator;
import com.belritia.cougarsim.Engine;
import com.kidoz.sdk.api.KidozInterstitial;
import com.unity3d.ads.UnityAds;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdWaterfallTest {

    @Before
    public void setUp() {
        Engine.clear();
        Robolectric.buildActivity(CougarSimulator.class).setup();
        AdWaterfall.setup();
    }

    @Test
    public void rewardedVideoComesFromFirstReadyNetworkAndOnlyCompletedViewsReward() {
        // Nothing has been filled yet, so no network offers a rewarded video.
        assertFalse(AdWaterfall.isRewardedVideoAvailable());

        KidozInterstitial.fillAdForTest(KidozInterstitial.AD_TYPE.REWARDED_VIDEO);
        UnityAds.fillAdForTest("rewardedVideo", UnityAds.FinishState.SKIPPED);
        AdWaterfall.showRewardedVideo();
        // Kidoz comes first and its reward callback reaches the engine; Unity Ads is not shown.
        assertEquals(Collections.singletonList("onUserReward(false)"), Engine.received);
        // Unity Ads still holds its video because the Kidoz ad was shown in its place.
        assertTrue(UnityAds.isReady("rewardedVideo"));

        // Kidoz got no new offer, so Unity Ads shows; a skipped video gives nothing.
        AdWaterfall.showRewardedVideo();
        // The skipped Unity Ads video adds no reward, so the record still holds only the Kidoz
        // reward, and both networks are now empty.
        assertEquals(1, Engine.received.size());
        assertFalse(AdWaterfall.isRewardedVideoAvailable());

        // A refilled video that finishes as completed rewards the player.
        UnityAds.fillAdForTest("rewardedVideo", UnityAds.FinishState.COMPLETED);
        AdWaterfall.showRewardedVideo();
        assertEquals(Arrays.asList("onUserReward(false)", "onUserReward(false)"), Engine.received);
    }

    @Test
    public void interstitialComesFromFirstReadyNetworkWithoutReward() {
        KidozInterstitial.fillAdForTest(KidozInterstitial.AD_TYPE.INTERSTITIAL);
        UnityAds.fillAdForTest("video", UnityAds.FinishState.COMPLETED);

        AdWaterfall.showInterstitial();
        // The first interstitial came from Kidoz, which is no longer loaded, while Unity Ads still
        // holds its video.
        assertFalse(KidozAdDisplayer.bInterstitialLoaded);
        assertTrue(UnityAds.isReady("video"));

        AdWaterfall.showInterstitial();
        // The second interstitial shows the Unity Ads video; after it no interstitial is left, and
        // nothing was sent to the engine.
        assertFalse(AdWaterfall.isInterstitialAvailable());
        assertTrue(Engine.received.isEmpty());
    }
}
