/*
 * Wraps the Kidoz SDK with two ad objects, one interstitial and one rewarded video, kept in static
 * fields with static loaded flags. setup registers an SDK listener and then initializes the SDK.
 * The ad objects are created, given event listeners and asked to load only on init success. A
 * ready event sets a flag, a close clears it and reloads, and a failure or no-offer event clears
 * it. Availability needs both the object and its flag, so every check before init success reports
 * false and the display calls do nothing. A received reward calls
 * CougarSimulator.onUserReward(false).
 */
package com.belritia.extra.ads;

import com.kidoz.sdk.api.KidozInterstitial;
import com.kidoz.sdk.api.KidozSDK;
import com.kidoz.sdk.api.interfaces.SDKEventListener;
import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;
import com.belritia.cougarsim.CougarSimulator;

public class KidozAdDisplayer extends AbstractAdDisplayer {

    /**
     * This stays null until onInitSuccess runs, and because the fields are static, every instance
     * shares them.
     */
    public static KidozInterstitial mKidozInterstitial;
    public static boolean bInterstitialLoaded = false;
    public static KidozInterstitial mKidozRewarded;
    public static boolean bRewardedLoaded = false;

    @Override
    public boolean isInterstitialAvailable() {
        return mKidozInterstitial != null && bInterstitialLoaded;
    }

    @Override
    public boolean isRewardedAvailable() {
        CougarSimulator.Log("Kidoz is rewarded available?");
        return mKidozRewarded != null && bRewardedLoaded;
    }

    @Override
    public void displayRewarded() {
        // The guard makes display a no-op until onReady has fired for this ad.
        if (isRewardedAvailable()) {
            CougarSimulator.Log("Kidoz rewarded show");
            mKidozRewarded.show();
        }
    }

    @Override
    public void displayInterstitial() {
        if (isInterstitialAvailable()) {
            CougarSimulator.Log("Kidoz interstitial show");
            mKidozInterstitial.show();
        }
    }

    @Override
    public void setGDPR() {
        CougarSimulator.Log("KIDOZ GDPR");
    }

    @Override
    public void setup() {
        CougarSimulator.Log("KIDOZ setup in process");

        // The listener is set before initialize is called, so it is in place when the SDK reports
        // the result.
        KidozSDK.setSDKListener(new SDKEventListener() {
            @Override
            public void onInitSuccess() {

                // Both ads are bound to the CougarSimulator.oThis activity at the moment init
                // succeeds.
                mKidozInterstitial = new KidozInterstitial(CougarSimulator.oThis, KidozInterstitial.AD_TYPE.INTERSTITIAL);
                mKidozRewarded = new KidozInterstitial(CougarSimulator.oThis, KidozInterstitial.AD_TYPE.REWARDED_VIDEO);

                mKidozInterstitial.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {

                    @Override
                    public void onReady() {
                        bInterstitialLoaded = true;
                    }

                    @Override
                    public void onOpened() {
                    }

                    @Override
                    public void onClosed() {
                        // Calls Load Ad again after Ad has been closed
                        bInterstitialLoaded = false;
                        // The reload queues the next ad, and the flag stays false until its
                        // onReady arrives.
                        mKidozInterstitial.loadAd();
                    }

                    @Override
                    public void onLoadFailed() {
                        // No reload is requested on failure, so this ad stays unavailable until
                        // some later loadAd succeeds.
                        bInterstitialLoaded = false;
                    }

                    @Override
                    public void onNoOffers() {
                        bInterstitialLoaded = false;
                    }
                });

                mKidozRewarded.setOnInterstitialEventListener(new BaseInterstitial.IOnInterstitialEventListener() {

                    @Override
                    public void onReady() {
                        bRewardedLoaded = true;
                    }

                    @Override
                    public void onOpened() {
                    }

                    @Override
                    public void onClosed() {
                        // Calls Load Ad again after Ad has been closed
                        bRewardedLoaded = false;
                        mKidozRewarded.loadAd();
                    }

                    @Override
                    public void onLoadFailed() {
                        bRewardedLoaded = false;
                    }

                    @Override
                    public void onNoOffers() {
                        bRewardedLoaded = false;
                    }
                });

                mKidozRewarded.setOnInterstitialRewardedEventListener(new BaseInterstitial.IOnInterstitialRewardedEventListener() {

                    @Override
                    public void onRewardReceived() {
                        // The reward is granted here, on the SDK's reward callback, and not on
                        // close.
                        CougarSimulator.onUserReward(false);
                    }

                    @Override
                    public void onRewardedStarted() {

                    }

                });

                // These first loads start both ads, and each one becomes available only through
                // its onReady callback.
                mKidozRewarded.loadAd();
                mKidozInterstitial.loadAd();
            }

            @Override
            public void onInitError(String s) {

            }
        });

        // Initialization starts here, and the listener registered above receives the success or
        // error.
        KidozSDK.initialize(CougarSimulator.oThis, "YOUR_KIDOZ_PUBLISHER_ID", "YOUR_KIDOZ_SECURITY_TOKEN");
    }
}
