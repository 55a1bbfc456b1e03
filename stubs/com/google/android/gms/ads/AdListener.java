/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): the members the app
 * calls, with ads that never fill.
 */
package com.google.android.gms.ads;

/**
 * Only these three callbacks exist here; the SDK's AdListener also has others, such as onAdOpened.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }
}
