/*
 * Plain stand-in for Google Mobile Ads' AdListener (the old callbacks the app overrides): no-ops.
 */
package com.google.android.gms.ads;

public class AdListener {
    public void onAdClosed() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdLeftApplication() {}

    public void onAdOpened() {}

    public void onAdLoaded() {}
}
