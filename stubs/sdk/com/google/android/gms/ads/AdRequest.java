// Stand-in for the Google Mobile Ads AdRequest: carries nothing, since nothing is requested.
package com.google.android.gms.ads;

/**
 * An ad request, made with new AdRequest.Builder().build().
 */
public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
