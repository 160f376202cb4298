/*
 * Shows a four-page pager with a top strip of icons and underline bars that marks the selected
 * page, and remembers the last page across openings. onCreateView inflates the layout, and vInit
 * wires the pager, the tab strip and the close targets. The vInitTab methods restyle the strip,
 * and each page change both restyles it and saves the index through saveCurrentTab. getCurrentTab
 * reads the index back when the next instance is built, and vShow and vClose are the static entry
 * points for opening and closing. mActivity is set in onAttach and must be present before any view
 * is built, because the styling and the preferences both read from it.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.PagerMessageUpgrade;
import com.hoangcaodevsdk.controllers.AnimationController;

public class DialogMessageUpgrade extends DialogFragment implements View.OnClickListener {

    /**
     * Doubles as the SharedPreferences file name used by saveCurrentTab and getCurrentTab.
     */
    private static String TAG = "DialogMessageUpgrade";
    /**
     * Preference key under which the selected page index, 0 to 3, is stored.
     */
    private static String currentTab = "currentTab";

    private Activity mActivity;
    private RelativeLayout layoutMessageUpgrade;
    private ImageView ivOne; // Image
    private ImageView ivTwo; // Emoticon
    private ImageView ivThree; // Boy
    private ImageView ivFour; // Girl
    private View vOne; // Image
    private View vTwo; // Emoticon
    private View vThree; // Boy
    private View vFour; // Girl
    private ViewPager viewPager;
    /**
     * Static so that vClose can reach the footer button of the most recently built instance
     * without holding a reference to the dialog.
     */
    private static ImageButton ibFooterLeft;

    @Override
    public void onAttach(Activity activity) {
        // Kept for the resource colors and preference access used by the tab styling and the page
        // listener.
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Applied here, before the dialog is created, so the no-title translucent theme is in
        // place for its window.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // These window settings act on the dialog created from the style set in onCreate.
        getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideUpDown;
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View v = inflater.inflate(R.layout.dialog_message_upgrade, container);
        vInit(v);
        return v;
    }

    private void vInit(View v) {
        layoutMessageUpgrade = (RelativeLayout) v.findViewById(R.id.layoutMessageUpgrade);
        ivOne = (ImageView) v.findViewById(R.id.ivOne);
        ivTwo = (ImageView) v.findViewById(R.id.ivTwo);
        ivThree = (ImageView) v.findViewById(R.id.ivThree);
        ivFour = (ImageView) v.findViewById(R.id.ivFour);
        vOne = v.findViewById(R.id.vOne);
        vTwo = v.findViewById(R.id.vTwo);
        vThree = v.findViewById(R.id.vThree);
        vFour = v.findViewById(R.id.vFour);
        viewPager = (ViewPager) v.findViewById(R.id.viewPager);
        // The adapter builds the pages with the child fragment manager, so their fragments belong
        // to this dialog rather than to the activity.
        viewPager.setAdapter(new PagerMessageUpgrade(getChildFragmentManager()));
        // The saved index opens the matching page. With nothing saved, the default of 1 opens the
        // second page, the emoticon one. The listener is attached only afterwards, so this first
        // selection is styled by the chain below and is not saved again.
        viewPager.setCurrentItem(getCurrentTab(mActivity));
        // Any index other than 0, 1 or 2 falls to the last branch, so a stored 3 styles the fourth
        // tab.
        if (getCurrentTab(mActivity) == 0) {
            vInitTab1();
        } else if (getCurrentTab(mActivity) == 1) {
            vInitTab2();
        } else if (getCurrentTab(mActivity) == 2) {
            vInitTab3();
        } else {
            vInitTab4();
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Each of the four pages restyles the strip and persists its index, so a swipe and
                // a tab tap both end here; any other position changes nothing.
                switch (position) {
                    case 0:
                        vInitTab1();
                        saveCurrentTab(mActivity, 0);
                        break;
                    case 1:
                        vInitTab2();
                        saveCurrentTab(mActivity, 1);
                        break;
                    case 2:
                        vInitTab3();
                        saveCurrentTab(mActivity, 2);
                        break;
                    case 3:
                        vInitTab4();
                        saveCurrentTab(mActivity, 3);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Each tab area, the footer button and the whole background route to onClick.
        ibFooterLeft = (ImageButton) v.findViewById(R.id.ibFooterLeft);
        v.findViewById(R.id.layoutOne).setOnClickListener(this);
        v.findViewById(R.id.layoutTwo).setOnClickListener(this);
        v.findViewById(R.id.layoutThree).setOnClickListener(this);
        v.findViewById(R.id.layoutFour).setOnClickListener(this);

        ibFooterLeft.setOnClickListener(this);
        layoutMessageUpgrade.setOnClickListener(this);
    }

    /**
     * Highlights the first tab: its icon switches to the selected drawable and its bar to the link
     * color, while the other three go gray. vInitTab2 to vInitTab4 do the same for their own tab,
     * so exactly one tab is highlighted after any of them runs.
     */
    private void vInitTab1() {
        ivOne.setImageResource(R.drawable.ic_small_media_selected);
        ivTwo.setImageResource(R.drawable.ic_small_emoticon_gray);
        ivThree.setImageResource(R.drawable.ic_small_boy_gray);
        ivFour.setImageResource(R.drawable.ic_small_girl_gray);
        vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
        vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
    }

    private void vInitTab2() {
        ivOne.setImageResource(R.drawable.ic_small_media_gray);
        ivTwo.setImageResource(R.drawable.ic_small_emoticon_selected);
        ivThree.setImageResource(R.drawable.ic_small_boy_gray);
        ivFour.setImageResource(R.drawable.ic_small_girl_gray);
        vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
        vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
    }

    private void vInitTab3() {
        ivOne.setImageResource(R.drawable.ic_small_media_gray);
        ivTwo.setImageResource(R.drawable.ic_small_emoticon_gray);
        ivThree.setImageResource(R.drawable.ic_small_boy_selected);
        ivFour.setImageResource(R.drawable.ic_small_girl_gray);
        vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
        vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
    }

    private void vInitTab4() {
        ivOne.setImageResource(R.drawable.ic_small_media_gray);
        ivTwo.setImageResource(R.drawable.ic_small_emoticon_gray);
        ivThree.setImageResource(R.drawable.ic_small_boy_gray);
        ivFour.setImageResource(R.drawable.ic_small_girl_selected);
        vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
        vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
    }

    @Override
    public void onClick(View v) {
        // Every target except the background plays the click animation first.
        if (v.getId() != R.id.layoutMessageUpgrade) {
            AnimationController.vAnimationClick(v);
        }
        switch (v.getId()) {
            // A tab tap only moves the pager; the restyling and saving happen in onPageSelected.
            case R.id.layoutOne:
                viewPager.setCurrentItem(0);
                break;
            case R.id.layoutTwo:
                viewPager.setCurrentItem(1);
                break;
            case R.id.layoutThree:
                viewPager.setCurrentItem(2);
                break;
            case R.id.layoutFour:
                viewPager.setCurrentItem(3);
                break;
            // The footer button and the background both close the dialog, and the saved tab is
            // kept for the next opening.
            case R.id.ibFooterLeft:
                dismiss();
                break;
            case R.id.layoutMessageUpgrade:
                dismiss();
                break;
            default:
                break;
        }
    }

    public static void saveCurrentTab(Context mContext, int number) {
        // commit writes synchronously, so a following getCurrentTab call already sees the new
        // index.
        mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE).edit().putInt(currentTab, number).commit();
    }

    public static int getCurrentTab(Context mContext) {
        // Returns 1 when nothing has been saved yet, so a first opening starts on the second page.
        return mContext.getSharedPreferences(TAG, Activity.MODE_PRIVATE).getInt(currentTab, 1);
    }

    public static void vShow(FragmentManager mFragmentManager) {
        // The tag check keeps a second copy from stacking when vShow is called while one is
        // already on screen.
        if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogMessageUpgrade)) {
            new DialogMessageUpgrade().show(mFragmentManager, ConfigDialog.dialogMessageUpgrade);
        }
    }

    public static void vClose(FragmentManager mFragmentManager) {
        // Closes by simulating a tap on the footer button, which runs onClick and dismisses; the
        // manager argument is not used.
        ibFooterLeft.performClick();
    }
}
