/*
 * Supplies the six fragments of the main pager. Each page's fragment is made through its own
 * newInstance, and the count of 6 bounds the positions the pager asks for.
 */
package com.ralnetec.virtualworld.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnetec.virtualworld.fragments.FragmentHomeApp;
import com.ralnetec.virtualworld.fragments.FragmentHomePeople;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMyFriend;
import com.ralnetec.virtualworld.fragments.FragmentMyList;
import com.ralnetec.virtualworld.fragments.FragmentMyNote;

/**
 * Pages of ActivityMain: 0 shares, 1 people, 2 apps, 3 my menu, 4 my friends, 5 my notes.
 */
public class PagerMainAdapter extends FragmentPagerAdapter {

    /**
     * FragmentPagerAdapter keeps made pages in this manager, so getItem is called only for pages
     * that have not been made yet.
     */
    public PagerMainAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 5, and any higher position, falls to the default case and gives the notes page.
        switch (position) {
            case 0:
                return FragmentHomeShare.newInstance();
            case 1:
                return FragmentHomePeople.newInstance();
            case 2:
                return FragmentHomeApp.newInstance();
            case 3:
                return FragmentMyList.newInstance();
            case 4:
                return FragmentMyFriend.newInstance();
            default:
                return FragmentMyNote.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must stay equal to the number of cases plus the default; a higher number would repeat
        // the notes page.
        return 6;
    }
}
