/*
 * Closes its own screen one second after creation by posting a delayed finish to a Handler bound
 * to the main thread before superclass setup runs.
 */
package com.ralnetec.virtualworld;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

public class ActivityCamera extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Close this screen again after one second
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 1 * 1000);

        super.onCreate(savedInstanceState);
    }
}
