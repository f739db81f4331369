// Stand-in for the Facebook Audience Network ad SDK, which is not part of this project: it serves no ad.
package com.facebook.ads;

/** An ad, as the listener callbacks name it. */
public interface Ad {
}
