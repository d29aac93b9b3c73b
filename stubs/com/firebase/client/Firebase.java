/*
 * Plain stand-in for the legacy Firebase client (com.firebase:firebase-client-android): the app
 * only sets the context and creates a reference that it never uses; no network is touched.
 */
package com.firebase.client;

import android.content.Context;

public class Firebase {
    private static Context context;
    private final String url;

    public Firebase(String url) {
        this.url = url;
    }

    public static synchronized void setAndroidContext(Context ctx) {
        context = ctx.getApplicationContext();
    }

    @Override
    public String toString() {
        return url;
    }
}
