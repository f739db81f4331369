// Stand-in for the Facebook Audience Network ad SDK, which is not part of this project: it serves no ad.
package com.facebook.ads;

/** The error a load answers with: no ad is served. */
public class AdError {
}
