/*
 * Stand-in for Google Play Games (not served by any registry here).
 */
package com.google.android.gms.games;

public final class GamesActivityResultCodes {

    /** What the achievements screen answers when the player signed out there. */
    public static final int RESULT_SIGN_OUT = 10011;
}
