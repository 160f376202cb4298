/*
 * Supplies the four pages of the message-extras pager, one for media and three for emoticon sets,
 * each made through its own newInstance.
 */
package com.ralnetec.virtualworld.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.ralnetec.virtualworld.messages.MessageUpgradeEmoGeneral;
import com.ralnetec.virtualworld.messages.MessageUpgradeEmoTeddyBoy;
import com.ralnetec.virtualworld.messages.MessageUpgradeEmoTeddyGirl;
import com.ralnetec.virtualworld.messages.MessageUpgradeMedia;

/**
 * Pages of DialogMessageUpgrade: 0 media, 1 emoticons, 2 teddy boy, 3 teddy girl.
 */
public class PagerMessageUpgrade extends FragmentPagerAdapter {

    public PagerMessageUpgrade(FragmentManager fragmentManager) {
        super(fragmentManager);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 3 and anything higher reach the default case, the teddy girl emoticons.
        switch (position) {
            case 0:
                return MessageUpgradeMedia.newInstance();
            case 1:
                return MessageUpgradeEmoGeneral.newInstance();
            case 2:
                return MessageUpgradeEmoTeddyBoy.newInstance();
            default:
                return MessageUpgradeEmoTeddyGirl.newInstance();
        }
    }

    @Override
    public int getCount() {
        // Must match the three cases plus the default, or the default page would repeat.
        return 4;
    }
}
