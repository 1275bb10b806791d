/*
 * Stand-in for the Facebook Audience Network ad service (com.facebook.ads), which is not rebuilt
 * here: it loads no ads and makes no network calls, so every screen takes its no-ad branch.
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** A banner that never loads: an empty view, and its listener is never called. */
public class AdView extends View implements Ad {
    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing; the real loadAd fetches a banner.
     */
    public void loadAd() {
    }

    public void setAdListener(AdListener listener) {
    }

    /** Nothing was loaded, so there is nothing to release. */
    public void destroy() {
    }
}
