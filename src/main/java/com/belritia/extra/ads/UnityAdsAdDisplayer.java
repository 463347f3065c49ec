/*
 * Shows Unity Ads through two placements, "video" for interstitials and "rewardedVideo" for
 * rewarded ads. Readiness comes straight from UnityAds.isReady for each placement, and the display
 * calls check it again before showing. The listener passed at initialize grants the reward only
 * when the rewarded placement finishes with COMPLETED, so interstitial finishes and views that are
 * skipped or fail give no reward.
 */
package com.belritia.extra.ads;

import com.belritia.cougarsim.CougarSimulator;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.ads.metadata.MetaData;

public class UnityAdsAdDisplayer extends AbstractAdDisplayer {

    private static String rewardedVideoAd = "rewardedVideo";
    private static String videoAd = "video";

    @Override
    public boolean isInterstitialAvailable() {
        return UnityAds.isReady(videoAd);
    }

    @Override
    public boolean isRewardedAvailable() {
        return UnityAds.isReady(rewardedVideoAd);
    }

    @Override
    public void displayRewarded() {
        if (isRewardedAvailable()) {
            CougarSimulator.Log("UnityAds rewarded show");
            UnityAds.show(getCurrentActivity(), rewardedVideoAd);
        }
    }

    @Override
    public void displayInterstitial() {
        if (isInterstitialAvailable()) {
            CougarSimulator.Log("UnityAds interstitial show");
            UnityAds.show(getCurrentActivity(), videoAd);
        }
    }

    @Override
    public void setGDPR() {
        CougarSimulator.Log("UnityAds GDPR");
        // Writes the consent value false into Unity Ads metadata, and commit applies it.
        MetaData gdprMetaData = new MetaData(CougarSimulator.oThis);
        gdprMetaData.set("gdpr.consent", false);
        gdprMetaData.commit();
    }

    @Override
    public void setup() {
        CougarSimulator.Log("UnityAds setup in process");
        UnityAds.initialize(getCurrentActivity(), "YOUR_UNITY_GAME_ID", new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String placementId) {}

            @Override
            public void onUnityAdsStart(String placementId) {}

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {}

            @Override
            public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
                // Both tests must pass, so a finished "video" placement is ignored.
                if (placementId.equals(rewardedVideoAd) && finishState == UnityAds.FinishState.COMPLETED) {
                    CougarSimulator.onUserReward(false);
                }
            }
        });
    }
}
