/*
 * Stand-in for the Facebook SDK's AccessToken: a token issued by the stand-in login for the local
 * profile (see LocalProfile). The current token is cleared when the Application changes (per test).
 */
package com.facebook;

import com.google.firebase.StandInData;

import java.util.Date;

public final class AccessToken {
    private static AccessToken current;
    private static int generation = -1;
    private final String token;
    private final String userId;
    private final Date expires;

    AccessToken(String token, String userId, Date expires) {
        this.token = token;
        this.userId = userId;
        this.expires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        // Unlike the Facebook SDK, which keeps the current token in shared preferences across app
        // restarts, this stub forgets it whenever StandInData's generation changes.
        int gen = StandInData.generation();
        if (gen != generation) {
            generation = gen;
            current = null;
        }
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token) {
        getCurrentAccessToken();
        current = token;
    }

    public String getToken() { return token; }

    public boolean isExpired() {
        return new Date().after(expires);
    }

    @Override
    public String toString() {
        return "{AccessToken token:ACCESS_TOKEN_REMOVED userId:" + userId + "}";
    }
}
