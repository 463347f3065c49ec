/*
 * Picks an ad network in a fixed priority order, Kidoz first and then Unity Ads, for both
 * interstitial and rewarded ads. The availability checks scan that list and return true at the
 * first network with a loaded ad. The show methods repeat the check, then display on the first
 * ready network and stop, so a call shows at most one ad. The rewarded list is the same as the
 * interstitial list. setup and setGDPR build the union of both lists without duplicates, then pass
 * the call to each of the two shared static displayers once.
 */
package com.belritia.extra.ads;

import android.app.Activity;

import com.belritia.cougarsim.CougarSimulator;

import java.util.ArrayList;

public class AdWaterfall {
    private static KidozAdDisplayer kidozAds = new KidozAdDisplayer();
    private static UnityAdsAdDisplayer unityAds = new UnityAdsAdDisplayer();

    /**
     * A new list is built on each call, and its order sets the priority: Kidoz is tried before
     * Unity Ads.
     */
    private static ArrayList<AbstractAdDisplayer> getInterstitialAdDisplayers() {
        ArrayList<AbstractAdDisplayer> interstitials = new ArrayList<AbstractAdDisplayer>();
        interstitials.add(kidozAds);
        interstitials.add(unityAds);
        return interstitials;
    }

    /**
     * Rewarded ads use a fresh list with the same two instances in the same order.
     */
    private static ArrayList<AbstractAdDisplayer> getRewardedAdDisplayers() {
        return getInterstitialAdDisplayers();
    }

    public static Activity getCurrentActivity() {
        return CougarSimulator.oThis;
    }

    public static void showInterstitial() {
        // The outer check skips the loop when nothing is ready, and the break stops a second
        // network from also showing an ad.
        if (isInterstitialAvailable()) {
            for (AbstractAdDisplayer displayer: getInterstitialAdDisplayers()) {
                if (displayer.isInterstitialAvailable()) {
                    // show it
                    displayer.displayInterstitial();
                    break;
                }
            }
        }
    }

    public static boolean isInterstitialAvailable() {
        for (AbstractAdDisplayer displayer: getInterstitialAdDisplayers()) {
            if (displayer.isInterstitialAvailable()) {
                return true;
            }
        }
        return false;
    }

    public static void showRewardedVideo() {
        if (isRewardedVideoAvailable()) {
            for (AbstractAdDisplayer displayer: getRewardedAdDisplayers()) {
                if (displayer.isRewardedAvailable()) {
                    // show it
                    displayer.displayRewarded();
                    break;
                }
            }
        }
    }

    public static boolean isRewardedVideoAvailable() {
        for (AbstractAdDisplayer displayer: getRewardedAdDisplayers()) {
            // This logs once for each network checked, so a call logs one line if Kidoz is ready
            // and two if it is not.
            CougarSimulator.Log("checking ad network...");
            if (displayer.isRewardedAvailable()) {
                return true;
            }
        }
        return false;
    }


    public static void setGDPR() {
        ArrayList<AbstractAdDisplayer> allDisplayers = new ArrayList<AbstractAdDisplayer>();

        // contains compares with equals, and both lists hold the same two instances, so the second
        // loop adds nothing and each network receives setGDPR once.
        for (AbstractAdDisplayer displayer: getInterstitialAdDisplayers()) {
            if (!allDisplayers.contains(displayer)) {
                allDisplayers.add(displayer);
            }
        }

        for (AbstractAdDisplayer displayer: getRewardedAdDisplayers()) {
            if (!allDisplayers.contains(displayer)) {
                allDisplayers.add(displayer);
            }
        }

        for (AbstractAdDisplayer displayer: allDisplayers) {
            displayer.setGDPR();
        }
    }

    public static void setup() {
        ArrayList<AbstractAdDisplayer> allDisplayers = new ArrayList<AbstractAdDisplayer>();

        for (AbstractAdDisplayer displayer: getInterstitialAdDisplayers()) {
            if (!allDisplayers.contains(displayer)) {
                allDisplayers.add(displayer);
            }
        }

        // The same merge as in setGDPR runs here, so each network's setup runs once, in priority
        // order.
        for (AbstractAdDisplayer displayer: getRewardedAdDisplayers()) {
            if (!allDisplayers.contains(displayer)) {
                allDisplayers.add(displayer);
            }
        }

        for (AbstractAdDisplayer displayer: allDisplayers) {
            displayer.setup();
        }
    }

}
