/*
 * Stand-in for Firebase Auth's FacebookAuthProvider: wraps a Facebook access token (from the
 * com.facebook stand-in) as a credential.
 */
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthCredential getCredential(String accessToken) {
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            String getAccessToken() {
                return accessToken;
            }
        };
    }
}
