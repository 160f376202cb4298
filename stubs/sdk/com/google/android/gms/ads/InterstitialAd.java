// Stand-in for the Google Mobile Ads InterstitialAd: loading does nothing, so it is never loaded and never shown.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * Full-screen ad. isLoaded stays false, so callers skip show.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
