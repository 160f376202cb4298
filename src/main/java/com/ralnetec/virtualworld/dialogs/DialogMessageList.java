/*
 * Shows the message-list screen as a translucent dialog with a two-page ViewPager: one page for
 * all conversations and one for new ones. The page-change listener saves the chosen tab through
 * RecentTab, restyles the two tab headers, and then either initialises the page's list or
 * refreshes it. The dialog reopens on the saved tab. The activity and views are static so that the
 * static vRefresh, which DialogMessage also calls on dismissal, can refresh whichever list the
 * saved tab points to.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.adapters.PagerMessageListAdapter;
import com.ralnetec.virtualworld.fragments.FragmentMessageListAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageListNew;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.hoangcaodevsdk.controllers.AnimationController;

public class DialogMessageList extends DialogFragment implements
		OnClickListener {
	/**
	 * Static so the static vRefresh can read the saved tab preference; it holds the activity of
	 * the most recent attach.
	 */
	private static Activity mActivity;
	private static View viewOne, viewTwo;
	private static TextView tvOne, tvTwo;
	private ViewPager viewPager;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideDownUp;
		View v = inflater.inflate(R.layout.dialog_message_list, container);
		vInitUI(v);
		vInitFragments();
		Notifications.vCancelNotificationSome(mActivity, Notifications.notificationMessages);
		return v;
	}

	private void vInitUI(View v) {
		viewOne = v.findViewById(R.id.viewOne);
		viewTwo = v.findViewById(R.id.viewTwo);
		tvOne = (TextView) v.findViewById(R.id.tvOne);
		tvTwo = (TextView) v.findViewById(R.id.tvTwo);

		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerMessageListAdapter(getChildFragmentManager()));
		// Keeps up to two pages on each side alive, so both list fragments survive swiping.
		viewPager.setOffscreenPageLimit(2);

		v.findViewById(R.id.layoutOne).setOnClickListener(this);
		v.findViewById(R.id.layoutTwo).setOnClickListener(this);
		// A tap on the outer layout closes the dialog (see onClick).
		v.findViewById(R.id.rlParent).setOnClickListener(this);
	}

	private void vInitFragments() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					// Saving the tab here means the next opening restores it in vInitFragments,
					// and vRefresh picks this list.
					RecentTab.vSaveRecentTabMessageList(mActivity, RecentTab.recentTabMessageListAll);
					tvOne.setTextColor(mActivity.getResources().getColor(R.color.text));
					tvTwo.setTextColor(mActivity.getResources().getColor(R.color.gray));
					viewOne.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
					viewTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					// A first-time load runs when the list has no adapter but its fragment reports
					// it is initialised. Otherwise vRefresh runs, and it goes by the saved tab
					// just written above.
					if (FragmentMessageListAll.messageListAdapter == null && FragmentMessageListAll.isInited) {
						FragmentMessageListAll.vInitFirst(true);
					} else {
						vRefresh();
					}
					break;
				case 1:
					RecentTab.vSaveRecentTabMessageList(mActivity, RecentTab.recentTabMessageListNew);
					tvOne.setTextColor(mActivity.getResources().getColor(R.color.gray));
					tvTwo.setTextColor(mActivity.getResources().getColor(R.color.text));
					viewOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					viewTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
					if (FragmentMessageListNew.messageListAdapter == null && FragmentMessageListNew.isInited) {
						FragmentMessageListNew.vInitFirst(true);
					} else {
						vRefresh();
					}
					break;
				default:
					break;
				}
			}
		});

		// Saved tab values are one higher than page indices, so a stored 2 opens page 1. The
		// listener is registered first so this selection can save and style the tab.
		viewPager.setCurrentItem(RecentTab.getRecentTabMessageList(mActivity) - 1);
	}

	/**
	 * If the saved tab is the all-list but that fragment is not initialised, control falls to the
	 * new-list branch, which refreshes that list only if it is initialised.
	 */
	public static void vRefresh() {
		if (RecentTab.getRecentTabMessageList(mActivity) == RecentTab.recentTabMessageListAll
				&& FragmentMessageListAll.isInited) {
			FragmentMessageListAll.lvData.setRefreshing();
		} else if (FragmentMessageListNew.isInited) {
			FragmentMessageListNew.lvData.setRefreshing();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutOne:
			// Only the tab taps animate; a tap on the outer layout dismisses at once.
			AnimationController.vAnimationClick(v);
			viewPager.setCurrentItem(0);
			break;
		case R.id.layoutTwo:
			AnimationController.vAnimationClick(v);
			viewPager.setCurrentItem(1);
			break;
		case R.id.rlParent:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Reset so that the next showing takes the first-load branch in onPageSelected rather than
		// refreshing an old adapter.
		FragmentMessageListAll.messageListAdapter = null;
		FragmentMessageListAll.isInited = false;
		FragmentMessageListNew.messageListAdapter = null;
		FragmentMessageListNew.isInited = false;

		super.onDismiss(dialog);
	}
}
