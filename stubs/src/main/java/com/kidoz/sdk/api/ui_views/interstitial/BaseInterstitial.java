// Stand-in for the Kidoz ads SDK's BaseInterstitial: only its two listener interfaces.
package com.kidoz.sdk.api.ui_views.interstitial;

public class BaseInterstitial {

    public interface IOnInterstitialEventListener {

        void onReady();

        void onOpened();

        void onClosed();

        void onLoadFailed();

        void onNoOffers();
    }

    public interface IOnInterstitialRewardedEventListener {

        void onRewardReceived();

        void onRewardedStarted();
    }
}
