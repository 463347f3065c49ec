// Stand-in for the Unity Ads SDK's UnityAds: initialising succeeds with no ad loaded; only a test's own call to
// fillAdForTest loads one for a placement; showing it runs the SDK's callbacks (start, finish with the test's state).
package com.unity3d.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class UnityAds {

    public enum UnityAdsError { }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    private static IUnityAdsListener sListener;
    private static final Map<String, FinishState> sFilled = new HashMap<>();

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        sListener = listener;
        sFilled.clear();
    }

    public static boolean isReady(String placementId) {
        return sListener != null && sFilled.containsKey(placementId);
    }

    public static void show(Activity activity, String placementId) {
        if (!isReady(placementId)) {
            return;
        }
        FinishState finishState = sFilled.remove(placementId);
        // Both callbacks run inside show(); the SDK sends finish only once the ad has ended.
        sListener.onUnityAdsStart(placementId);
        sListener.onUnityAdsFinish(placementId, finishState);
    }

    /** Test hook: loads an ad for the placement; when shown, the viewer ends it with finishState. */
    public static void fillAdForTest(String placementId, FinishState finishState) {
        sFilled.put(placementId, finishState);
        if (sListener != null) {
            sListener.onUnityAdsReady(placementId);
        }
    }
}
