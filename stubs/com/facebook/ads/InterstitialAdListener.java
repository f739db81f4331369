// Stand-in for the Facebook Audience Network ad SDK, which is not part of this project: it serves no ad.
package com.facebook.ads;

/**
 * Callbacks of an interstitial ad, by their SDK names: a displayed, b dismissed, c loaded,
 * d clicked, e impression. The stand-in only ever calls onError.
 */
public interface InterstitialAdListener {
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
