/*
 * Sends the unfollow request off the UI thread, then refreshes the list on the UI thread so the
 * button updates.
 */
package com.ralnetec.virtualworld.fragments;

import com.ralnetec.virtualworld.servers.connects.Follow;

class UnfollowTask implements Runnable {
    @Override
    public void run() {
        Follow.delete(FragmentPageHome.mActivity);
        FragmentPageHome.mActivity.runOnUiThread(new UnfollowRefreshRunnable());
    }
}
