/*
 * Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt
 * here: it loads no ads and makes no network calls, so every screen takes its no-ad branch.
 */
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads: isAdLoaded() is always false. */
public class InterstitialAd implements Ad {
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * Shows nothing; the real show() displays a loaded ad full screen.
     */
    public void show() {
    }

    public void setAdListener(InterstitialAdListener listener) {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
