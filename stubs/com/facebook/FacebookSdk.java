/*
 * Plain stand-in for the Facebook SDK's entry point (a sign-in service): initialising needs no app
 * id or network here, so it does nothing.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private FacebookSdk() {}

    public static void sdkInitialize(Context context) {
    }
}
