/*
 * Plain stand-in for FirebaseApp (firebase-common, not served here): the stand-in services need no
 * configuration, so initializeApp only answers an app object.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private FirebaseApp() {
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp();
    }
}
