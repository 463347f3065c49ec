/*
 * Drives Bridge's Play Games calls under Robolectric, with a test switch on GoogleApiClient that
 * decides whether sign-in succeeds. One test covers a player who is not signed in; the other
 * follows a signed-in player through leaderboards, achievements, scores, unlocks and logout. Setup
 * clears the engine's record, the client and the login flag, and turns off child mode before
 * launching the game, so each test builds its own client.
 */
package com.belritia.cougarsim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GameServicesTest {

    private ShadowActivity activity;

    @Before
    public void setUp() {
        Engine.clear();
        // Sign-in fails unless switched on; the signed-in test turns it on before starting game
        // services.
        GoogleApiClient.signInForTest(false);
        Bridge.mGoogleApiClient = null;
        Bridge.bGameCenterLogin = false;
        CougarSimulator.bChild = false;
        Activity a = Robolectric.buildActivity(CougarSimulator.class).setup().get();
        activity = shadowOf(a);
    }

    @Test
    public void notSignedInLeaderboardAsksToLogInAndShowsTheError() {
        Bridge.onGameCenterSetup();
        // Work posted to the main looper runs only when the looper is idled, so each Bridge call
        // that reaches the UI thread is followed by idle().
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog()); // the quiet start-up attempt shows nothing

        // Asking for the leaderboard while signed out tries to log in again, and that attempt
        // fails.
        Bridge.onNativeGameCenter("leaderboard", "");
        shadowOf(Looper.getMainLooper()).idle();

        // No screen was started for a result; the login error dialog is shown instead, and the
        // engine gets no callback.
        assertNull(activity.getNextStartedActivityForResult());
        assertEquals("An error occurred while logging in",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(Collections.emptyList(), Engine.received);
    }

    @Test
    public void signedInPlayerUsesLeaderboardsAchievementsAndLogsOut() {
        GoogleApiClient.signInForTest(true);
        // Starting game services signs in through the test client and reports success to the
        // engine once the looper runs.
        Bridge.StartGameServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("callBackGameCenterLogin(true)"), Engine.received);

        Bridge.onNativeGameCenter("leaderboard", "");
        ShadowActivity.IntentForResult shown = activity.getNextStartedActivityForResult();
        // The leaderboard intent's action is built from the Games class name.
        assertEquals(Games.class.getName() + ".SHOW_LEADERBOARDS", shown.intent.getAction());
        // 5000 is the request code Bridge uses when it opens the leaderboard screen.
        assertEquals(5000, shown.requestCode);
        Bridge.onNativeGameCenter("achievements", "");
        assertEquals(Games.class.getName() + ".SHOW_ACHIEVEMENTS",
                activity.getNextStartedActivityForResult().intent.getAction());

        Bridge.onNativeGameCenterSubmitScore("best_time", 120);
        // Empty entries between commas are skipped, so "a,,b" unlocks only a and b.
        Bridge.onNativeGameCenterUnlockAchievement("a,,b");
        // The score is stored as a long under its leaderboard id.
        assertEquals(Long.valueOf(120), Games.Leaderboards.scores.get("best_time"));
        assertEquals(Arrays.asList("a", "b"), Games.Achievements.unlocked);

        Bridge.onGameCenterLogout();
        shadowOf(Looper.getMainLooper()).idle();
        // The player is signed out: the new client does not sign them in again.
        assertEquals("callBackGameCenterLogin(false)", Engine.received.get(Engine.received.size() - 1));
        // The client left after logout is not connected.
        assertFalse(Bridge.mGoogleApiClient.isConnected());
    }
}
