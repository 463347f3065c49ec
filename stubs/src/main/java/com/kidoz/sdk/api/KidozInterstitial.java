// Stand-in for the Kidoz ads SDK's KidozInterstitial: loading gets no offer, unless a test loads an ad with
// fillAdForTest; showing a filled ad runs the SDK's callbacks (opened, reward for a rewarded video, closed).
package com.kidoz.sdk.api;

import android.app.Activity;

import com.kidoz.sdk.api.ui_views.interstitial.BaseInterstitial;

import java.util.HashMap;
import java.util.Map;

public class KidozInterstitial {

    public enum AD_TYPE { INTERSTITIAL, REWARDED_VIDEO }

    private static final Map<AD_TYPE, KidozInterstitial> sLatest = new HashMap<>();

    private final AD_TYPE mAdType;
    private boolean mFilled;
    private BaseInterstitial.IOnInterstitialEventListener mEventListener;
    private BaseInterstitial.IOnInterstitialRewardedEventListener mRewardedListener;

    public KidozInterstitial(Activity activity, AD_TYPE adType) {
        mAdType = adType;
        sLatest.put(adType, this);
    }

    public void setOnInterstitialEventListener(BaseInterstitial.IOnInterstitialEventListener listener) {
        mEventListener = listener;
    }

    public void setOnInterstitialRewardedEventListener(BaseInterstitial.IOnInterstitialRewardedEventListener listener) {
        mRewardedListener = listener;
    }

    public void loadAd() {
        // Nothing is ever requested: until filled, this reports no offers at once, whereas the SDK
        // would fetch an ad.
        if (!mFilled && mEventListener != null) {
            mEventListener.onNoOffers();
        }
    }

    public void show() {
        if (!mFilled) {
            return;
        }
        mFilled = false;
        if (mEventListener != null) {
            mEventListener.onOpened();
        }
        if (mAdType == AD_TYPE.REWARDED_VIDEO && mRewardedListener != null) {
            mRewardedListener.onRewardedStarted();
            mRewardedListener.onRewardReceived();
        }
        if (mEventListener != null) {
            mEventListener.onClosed();
        }
    }

    /** Test hook: the last created ad of this type gets an offer and reports it ready. */
    public static void fillAdForTest(AD_TYPE adType) {
        KidozInterstitial ad = sLatest.get(adType);
        ad.mFilled = true;
        if (ad.mEventListener != null) {
            ad.mEventListener.onReady();
        }
    }
}
