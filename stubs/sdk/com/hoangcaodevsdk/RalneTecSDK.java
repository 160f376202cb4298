// Working replacement of the app maker's SDK (screen helper), written from this app's calls.
package com.hoangcaodevsdk;

import android.app.Activity;

public class RalneTecSDK {

    /** Lays the whole screen out again, e.g. after a banner appears. */
    public static void vRefreshScreenFull(Activity activity) {
        activity.getWindow().getDecorView().requestLayout();
    }
}
