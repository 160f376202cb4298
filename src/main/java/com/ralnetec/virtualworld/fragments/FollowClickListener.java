/*
 * Click handler for the follow button that hands off to FragmentPageHome.vFollow.
 */
package com.ralnetec.virtualworld.fragments;

import android.view.View;

class FollowClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        FragmentPageHome.vFollow();
    }
}
