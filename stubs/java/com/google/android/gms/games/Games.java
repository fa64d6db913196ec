/*
 * Stand-in for Google Play Games (not served by any registry here): the games API and its parts.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");
    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();

    /**
     * Signs the player out of games on the device, so the next connect needs a sign-in.
     */
    public static void signOut(GoogleApiClient client) {
        GoogleApiClient.deviceAccount = null;
    }
}
