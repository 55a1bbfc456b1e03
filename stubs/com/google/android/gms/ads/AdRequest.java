/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a plain ad request.
 */
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a load that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        /**
         * Builds an empty request; the SDK's builder also carries keywords and extras.
         */
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
