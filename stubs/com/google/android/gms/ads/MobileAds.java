/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): nothing to start.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static RequestConfiguration requestConfiguration;

    public static void initialize(Context context) {
    }

    /**
     * The configuration is only stored; the SDK applies it to later ad requests.
     */
    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
