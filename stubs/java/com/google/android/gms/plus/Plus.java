/*
 * Stand-in for Google+ in Google Play services (not served by any registry here).
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Plus {

    public static final class Account {

        public String getAccountName(GoogleApiClient client) {
            // No GET_ACCOUNTS permission check, unlike Play services, which requires that
            // permission.
            return client.getAccountName();
        }
    }

    public static final Api API = new Api("Plus.API");
    public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
    public static final Account AccountApi = new Account();
    public static final People PeopleApi = new People();
}
