/*
 * Stand-in for Google Play Games (not served by any registry here).
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    /**
     * The player's id, derived from the client's signed-in account.
     */
    public String getCurrentPlayerId(GoogleApiClient client) {
        return "player-" + Integer.toHexString(client.getAccountName().hashCode());
    }
}
