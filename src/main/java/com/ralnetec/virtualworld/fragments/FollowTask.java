/*
 * Sends the follow request off the UI thread, then refreshes the list back on the UI thread.
 */
package com.ralnetec.virtualworld.fragments;

import com.ralnetec.virtualworld.servers.connects.Follow;

class FollowTask implements Runnable {
    @Override
    public void run() {
        Follow.insert(FragmentPageHome.mActivity);
        FragmentPageHome.mActivity.runOnUiThread(new FollowRefreshRunnable());
    }
}
