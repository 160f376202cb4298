/*
 * Puts the home list into its refreshing state after a follow request, which reloads the current
 * tab.
 */
package com.ralnetec.virtualworld.fragments;

class FollowRefreshRunnable implements Runnable {
    @Override
    public void run() {
        FragmentPageHome.lvData.setRefreshing();
    }
}
