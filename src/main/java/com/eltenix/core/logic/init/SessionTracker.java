/*
 * Opens an SDK session on construction and whenever an activity starts while the session is marked
 * closed. It ends the session once no tracked activity is marked started. Activities are keyed by
 * hashCode in a map whose value says whether the activity is started, and destroyed activities are
 * removed.
 */
package com.eltenix.core.logic.init;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.eltenix.core.logic.SDKClient;

import java.util.HashMap;

public class SessionTracker implements Application.ActivityLifecycleCallbacks {

    /**
     * Starts true, but the constructor's startSession sets it to false at once.
     */
    private boolean isSessionClosed = true;
    private HashMap<Integer, Boolean> activityStates = new HashMap<>();

    public SessionTracker() {
        startSession();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activityStates.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activityStates.put(activity.hashCode(), true);
        if (isSessionClosed) {
            startSession();
        }
        activityStates.put(activity.hashCode(), true);
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        isSessionClosed = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityStates.put(activity.hashCode(), false);
        // Ends the session only when every tracked activity is marked stopped, such as when the
        // app goes to the background. Switching between two activities keeps the session open,
        // because the next one starts before the previous one stops.
        if (hasNoVisibleActivities()) {
            endSession();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activityStates.remove(activity.hashCode());
    }

    private void startSession() {
        SDKClient.getInstance().startSession();
        isSessionClosed = false;
    }

    private void endSession() {
        SDKClient.getInstance().endSession();
        isSessionClosed = true;
    }

    private boolean hasNoVisibleActivities() {
        for (Boolean value : activityStates.values())
            if (value)
                return false;

        return true;
    }
}
