/*
 * Base type for ad displayers: each subclass reports whether an interstitial or rewarded ad is
 * ready, shows it, and applies setup and GDPR settings.
 */
package com.belritia.extra.ads;

import android.app.Activity;

public abstract class AbstractAdDisplayer {

    public abstract boolean isInterstitialAvailable();

    public abstract boolean isRewardedAvailable();

    public abstract void displayRewarded();

    public abstract void displayInterstitial();

    public abstract void setGDPR();

    public abstract void setup();

    /**
     * Delegates to AdWaterfall's static getter, so every subclass sees the same activity.
     */
    public Activity getCurrentActivity() {
        return AdWaterfall.getCurrentActivity();
    }
}
