/*
 * Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): a banner that never
 * fills; each load reports a no-fill failure.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
    public AdListener listener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        InterstitialAd.reportNoFill(listener);
    }

    /**
     * These do nothing here; the SDK's AdView pauses, resumes and destroys its ad.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
    }
}
