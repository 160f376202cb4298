/*
 * Supplies the four fragments of a user page pager, one per position, through each fragment's
 * newInstance.
 */
package com.ralnetec.virtualworld.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnetec.virtualworld.fragments.FragmentPageAskAns;
import com.ralnetec.virtualworld.fragments.FragmentPageFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageHome;
import com.ralnetec.virtualworld.fragments.FragmentPageInfo;

/**
 * Pages of DialogPage: 0 the user's shares, 1 questions and answers, 2 friends, 3 info.
 */
public class PagerPageAdapter extends FragmentPagerAdapter {

    public PagerPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3 and anything higher reach the default case, the info page.
        switch (position) {
            case 0:
                return FragmentPageHome.newInstance();
            case 1:
                return FragmentPageAskAns.newInstance();
            case 2:
                return FragmentPageFriend.newInstance();
            default:
                return FragmentPageInfo.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Matches the three cases plus the default.
        return 4;
    }
}
