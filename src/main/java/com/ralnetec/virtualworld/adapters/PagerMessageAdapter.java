/*
 * Supplies the three fragments of the message pager, one per position, through each fragment's
 * newInstance.
 */
package com.ralnetec.virtualworld.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnetec.virtualworld.fragments.FragmentMessageAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.fragments.FragmentMessageNew;

/**
 * Pages of DialogMessage: 0 all conversations, 1 the current chat, 2 new conversations.
 */
public class PagerMessageAdapter extends FragmentPagerAdapter {

    public PagerMessageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 2 and anything higher reach the default case, the new-conversations page.
        switch (position) {
            case 0:
                return FragmentMessageAll.newInstance();
            case 1:
                return FragmentMessageCurrent.newInstance();
            default:
                return FragmentMessageNew.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Matches the two cases plus the default.
        return 3;
    }
}
