/*
 * Stand-in for Firebase Auth's AuthCredential: a provider id and that provider's access token.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {
    public abstract String getProvider();

    abstract String getAccessToken();
}
