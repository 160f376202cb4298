// Working replacement of the app maker's SDK (tap feedback), written from this app's calls.
package com.hoangcaodevsdk.controllers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * A short press pulse on a tapped view. It leaves no state behind (no fillAfter).
 */
public class AnimationController {

    public static void vAnimationClick(View view) {
        ScaleAnimation pulse = new ScaleAnimation(1f, 0.9f, 1f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(80);
        pulse.setRepeatCount(1);
        pulse.setRepeatMode(Animation.REVERSE);
        view.startAnimation(pulse);
    }
}
