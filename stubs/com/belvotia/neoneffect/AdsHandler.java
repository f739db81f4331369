package com.belvotia.neoneffect;

import android.widget.LinearLayout;

/**
 * Stand-in for the app's ad service, which is not part of this project: it serves no ad. The
 * banner space stays empty and no interstitial is shown.
 */
public class AdsHandler {
    public static AdsHandler instance = new AdsHandler();

    /** Would load a banner into the given layout; no ad is served, so the layout stays empty. */
    public void loadBanner(LinearLayout adContainer) {
    }

    /** Would show a full-screen ad; no ad is served, so nothing is shown. */
    public void showInterstitial() {
    }
}
