// Stand-in for the Facebook Audience Network ad SDK, which is not part of this project: it serves no ad.
package com.facebook.ads;

import android.content.Context;

/**
 * A full-screen ad that never arrives: a load answers at once through the listener's onError,
 * it is never loaded, and showing it does nothing.
 */
public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /** Load: no ad is served, so the listener hears an error. */
    public void a() {
        listener.onError(this, new AdError());
    }

    /** Is loaded: never. */
    public boolean b() {
        return false;
    }

    /** Show: there is no ad to show. */
    public void c() {
    }
}
