/*
 * Supplies the two fragments of the conversation-list pager, through each fragment's newInstance.
 */
package com.ralnetec.virtualworld.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnetec.virtualworld.fragments.FragmentMessageListAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageListNew;

/**
 * Pages of DialogMessageList: 0 all conversations, 1 new conversations.
 */
public class PagerMessageListAdapter extends FragmentPagerAdapter {

    public PagerMessageListAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Every position except 0 reaches the default case, the new-conversations list.
        switch (position) {
            case 0:
                return FragmentMessageListAll.newInstance();
            default:
                return FragmentMessageListNew.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Matches the single case plus the default.
        return 2;
    }
}
