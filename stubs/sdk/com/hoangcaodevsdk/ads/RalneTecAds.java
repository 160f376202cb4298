// Working replacement of the app maker's SDK (ad helpers), written from this app's calls.
package com.hoangcaodevsdk.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class RalneTecAds {

    /**
     * Loads an interstitial with the app's string adsIdInterstitial as unit id and shows it once
     * loaded.
     */
    public static void vInitAdmobInterstitial(Activity activity) {
        final InterstitialAd interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(activity.getString(activity.getResources()
                .getIdentifier("adsIdInterstitial", "string", activity.getPackageName())));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /** Back on a main screen: shows the interstitial if one is loaded, then ends the activity. */
    public static void vAdsMoreSoftwareWhenExit(Activity activity, InterstitialAd interstitialAd) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
        activity.finish();
    }
}
