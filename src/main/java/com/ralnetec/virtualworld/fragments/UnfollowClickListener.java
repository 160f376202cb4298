/*
 * Click handler for the unfollow button that hands off to FragmentPageHome.vUnFollow.
 */
package com.ralnetec.virtualworld.fragments;

import android.view.View;

class UnfollowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        FragmentPageHome.vUnFollow();
    }
}
