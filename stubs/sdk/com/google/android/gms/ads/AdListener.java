// Stand-in for the Google Mobile Ads AdListener: no ad ever loads, so no callback is ever made.
package com.google.android.gms.ads;

/**
 * Callbacks of an ad. Subclasses override only what they need.
 */
public class AdListener {

    public void onAdLoaded() {
    }
}
