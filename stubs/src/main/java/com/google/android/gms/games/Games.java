// Stand-in for Google Play Games: while the client is connected it keeps submitted scores and unlocked
// achievements of the signed-in account and hands out the leaderboards and achievements screens' intents.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Games {

    public static final String API = "games";
    public static final String SCOPE_GAMES = "games.scope";

    public static final LeaderboardsClient Leaderboards = new LeaderboardsClient();
    public static final AchievementsClient Achievements = new AchievementsClient();

    static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) throw new IllegalStateException("GoogleApiClient is not connected yet.");
    }

    /** Signs the player out of the account; a later connect() fails until a test's own call signs in. */
    public static void signOut(GoogleApiClient client) {
        checkConnected(client);
        GoogleApiClient.signInForTest(false);
    }

    public static void clearAccount() {
        Leaderboards.scores.clear();
        Achievements.unlocked.clear();
    }

    public static final class LeaderboardsClient {
        /** Best submitted score by leaderboard id. */
        public final Map<String, Long> scores = new HashMap<>();

        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            checkConnected(client);
            // This action belongs to this stub only; Play Games returns an intent that opens its
            // own leaderboards screen.
            return new Intent(Games.class.getName() + ".SHOW_LEADERBOARDS");
        }

        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            checkConnected(client);
            Long best = scores.get(leaderboardId);
            if (best == null || score > best) scores.put(leaderboardId, score);
        }
    }

    public static final class AchievementsClient {
        /** Unlocked achievement ids, in unlock order. */
        public final List<String> unlocked = new ArrayList<>();

        public Intent getAchievementsIntent(GoogleApiClient client) {
            checkConnected(client);
            return new Intent(Games.class.getName() + ".SHOW_ACHIEVEMENTS");
        }

        public void unlock(GoogleApiClient client, String id) {
            checkConnected(client);
            if (!unlocked.contains(id)) unlocked.add(id);
        }
    }
}
