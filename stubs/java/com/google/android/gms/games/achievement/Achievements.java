/*
 * Stand-in for Google Play Games (not served by any registry here): achievements kept in memory
 * for the run, and an intent for their screen.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.LinkedHashMap;
import java.util.Map;

public class Achievements {

    public static final class LoadAchievementsResult {

        private final Status status;
        private final AchievementBuffer achievements;

        public LoadAchievementsResult(Status status, AchievementBuffer achievements) {
            this.status = status;
            this.achievements = achievements;
        }

        public Status getStatus() {
            return status;
        }

        public AchievementBuffer getAchievements() {
            return achievements;
        }
    }

    /** Steps reached for each achievement the player has progressed in; unlock counts as one. */
    private final Map<String, Integer> steps = new LinkedHashMap<String, Integer>();

    public void unlock(GoogleApiClient client, String id) {
        steps.merge(id, 1, Integer::max);
    }

    public void increment(GoogleApiClient client, String id, int numSteps) {
        steps.merge(id, numSteps, Integer::sum);
    }

    public PendingResult<LoadAchievementsResult> load(GoogleApiClient client, boolean forceReload) {
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult(new Status(GamesStatusCodes.STATUS_OK), new AchievementBuffer(steps.keySet())));
    }

    public Intent getAchievementsIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
