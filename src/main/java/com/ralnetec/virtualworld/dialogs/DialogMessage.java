/*
 * Shows the messaging screen as a translucent full-window dialog with a three-page ViewPager. A
 * page-change listener restyles the header tabs, title and avatar each time a page is selected.
 * onCreateView builds the views, registers that listener and then opens page 1. Static fields
 * (viewPager, currentPage, ibHeaderRight) let static methods such as vInitNewChat and vRefresh act
 * on the dialog from other code. Dismissal clears the message fragments' shared static adapters
 * and init flags and asks DialogMessageList to refresh, while the resume, pause and destroy
 * callbacks drive a banner ad.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.adapters.PagerMessageAdapter;
import com.ralnetec.virtualworld.fragments.FragmentMessageAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.fragments.FragmentMessageListAll;
import com.ralnetec.virtualworld.fragments.FragmentMessageListNew;
import com.ralnetec.virtualworld.fragments.FragmentMessageNew;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.hoangcaodevsdk.controllers.AnimationController;

public class DialogMessage extends DialogFragment implements
		OnClickListener {
	/**
	 * Set to true in onStart and false in onStop, so it tells whether the dialog is currently
	 * started.
	 */
	public static boolean isRunning = false;
	public static ImageButton ibHeaderRight;
	private ImageView ivOne, ivThree, ivUserAvatar;
	private TextView tvHeaderTitle;
	private View viewOne, viewTwo, viewThree;
	private Activity mActivity;
	/**
	 * Index of the last selected page, written by the page-change listener and read by vRefresh;
	 * it starts at 1 to match the page opened in vInitFragments.
	 */
	private static int currentPage = 1;
	/**
	 * Static so vInitNewChat and vRefresh can reach it; it holds the pager of the most recently
	 * created view.
	 */
	private static ViewPager viewPager;

	@Override
	public void onAttach(Activity activity) {
		// Kept for resource lookups, notification cancelling and preference writes made after
		// attach.
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the dialog is built with no title bar and a translucent
		// full-window theme.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Window settings are applied before inflation: the zoom animation, and the soft keyboard
		// kept hidden when the dialog opens.
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		getDialog().getWindow().setSoftInputMode
				(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		View v = inflater.inflate(R.layout.dialog_message, container);
		vInitUI(v);
		vInitFragments();
		// Opening the dialog clears pending message notifications and records this dialog type as
		// the most recent one.
		Notifications.vCancelNotificationSome(mActivity, Notifications.notificationMessages);

		ConfigDialog.vSaveRecentDialogType(mActivity, ConfigDialog.dialogTypeMessage);
		return v;
	}

	private void vInitUI(View v) {
		((ImageButton) v.findViewById(R.id.ibHeaderLeft)).setImageResource(R.drawable.ic_back_white);
		tvHeaderTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		tvHeaderTitle.setText(FragmentMessageCurrent.getUserName(mActivity));
		ibHeaderRight = (ImageButton) v.findViewById(R.id.ibHeaderRight);
		ivOne = (ImageView) v.findViewById(R.id.ivOne);
		ivThree = (ImageView) v.findViewById(R.id.ivThree);
		viewOne = v.findViewById(R.id.viewOne);
		viewTwo = v.findViewById(R.id.viewTwo);
		viewThree = v.findViewById(R.id.viewThree);
		ivUserAvatar = (ImageView) v.findViewById(R.id.ivUserAvatar);

		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerMessageAdapter(getChildFragmentManager()));
		// Keeps up to three pages on each side of the current one alive, so switching tabs does
		// not rebuild their fragments.
		viewPager.setOffscreenPageLimit(3);

		ivUserAvatar.setOnClickListener(this);
		v.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		v.findViewById(R.id.layoutOne).setOnClickListener(this);
		v.findViewById(R.id.layoutTwo).setOnClickListener(this);
		v.findViewById(R.id.layoutThree).setOnClickListener(this);
	}

	private void vInitFragments() {
		// Registered before setCurrentItem(1) below, so the initial page switch can run the page-1
		// styling and avatar load.
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Each case gives its own tab indicator the link colour, greys the others and
				// records the page in currentPage.
				switch (position) {
				case 0:
					ivOne.setImageResource(R.drawable.ic_small_menu_selected);
					ivThree.setImageResource(R.drawable.ic_small_new_gray);
					viewOne.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
					viewTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					viewThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					ivUserAvatar.setBackgroundResource(R.drawable.bg_avatar_profile_gray);

					// Page 0 builds its list for the first time when it has no adapter yet and
					// FragmentMessageListAll is initialised. Otherwise, if FragmentMessageAll is
					// already initialised, it starts a refresh; if neither holds, nothing loads.
					if (FragmentMessageAll.messageListAdapter == null && FragmentMessageListAll.isInited) {
						FragmentMessageAll.vInitDataFirst(true);
					} else if (FragmentMessageAll.isInited) {
						FragmentMessageAll.lvData.setRefreshing();
					}
					currentPage = 0;
					break;
				case 1:
					ivOne.setImageResource(R.drawable.ic_small_menu_gray);
					ivThree.setImageResource(R.drawable.ic_small_new_gray);
					viewOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					viewTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
					viewThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					// Title and avatar are read again from FragmentMessageCurrent on every
					// selection of page 1, so a changed chat partner is shown.
					tvHeaderTitle.setText(FragmentMessageCurrent.getUserName(mActivity));
					ivUserAvatar.setBackgroundResource(R.drawable.bg_avatar_profile_selected);
					PhotoLoader.loadAvatarCircleProfile(FragmentMessageCurrent.getUserAvatar(mActivity),
							ivUserAvatar, mActivity);
					currentPage = 1;
					break;
				case 2:
					ivOne.setImageResource(R.drawable.ic_small_menu_gray);
					ivThree.setImageResource(R.drawable.ic_small_new_selected);
					viewOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					viewTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
					viewThree.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
					ivUserAvatar.setBackgroundResource(R.drawable.bg_avatar_profile_gray);

					// Same first-load-or-refresh choice as page 0, applied to the new-message
					// page.
					if (FragmentMessageNew.messageListAdapter == null && FragmentMessageListNew.isInited) {
						FragmentMessageNew.vInitDataFirst(true);
					} else if (FragmentMessageNew.isInited) {
						FragmentMessageNew.lvData.setRefreshing();
					}
					currentPage = 2;
					break;
				default:
					break;
				}
			}
		});

		viewPager.setCurrentItem(1);
	}

	/**
	 * Moves to the current-chat page and lets FragmentMessageCurrent start a new conversation;
	 * viewPager is only assigned in vInitUI, so a dialog view must have been created first.
	 */
	public static void vInitNewChat() {
		viewPager.setCurrentItem(1);
		FragmentMessageCurrent.vInitNew();
	}

	/**
	 * Only the list pages are refreshed; when currentPage is 1 (current chat) the call does
	 * nothing.
	 */
	public static void vRefresh() {
		if (currentPage == 0) {
			FragmentMessageAll.lvData.setRefreshing();
		} else if (currentPage == 2) {
			FragmentMessageNew.lvData.setRefreshing();
		}
	}

	// Dialog is shown
	@Override
	public void onStart() {
		isRunning = true;
		super.onStart();
	}

	// Dialog is closed
	@Override
	public void onStop() {
		isRunning = false;
		super.onStop();
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);

		switch (v.getId()) {
		case R.id.layoutOne:
			viewPager.setCurrentItem(0);
			break;
		case R.id.layoutTwo:
			viewPager.setCurrentItem(1);
			break;
		case R.id.layoutThree:
			viewPager.setCurrentItem(2);
			break;
		// Tapping the avatar also leads to the current-chat page.
		case R.id.ivUserAvatar:
			viewPager.setCurrentItem(1);
			break;
		case R.id.ibHeaderLeft:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Clearing these static adapters and flags makes the next opening of pages 0 and 2 take
		// the first-load path in onPageSelected.
		FragmentMessageAll.messageListAdapter = null;
		FragmentMessageAll.isInited = false;
		FragmentMessageNew.messageListAdapter = null;
		FragmentMessageNew.isInited = false;

		// Refresh the message list dialog
		try {
			// Any exception from refreshing the list dialog is printed and does not stop the
			// dismissal.
			DialogMessageList.vRefresh();
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onDismiss(dialog);
	}

	// ======================== ADMOB Start
	private AdView adView;

	/**
	 * Looks up the banner in the dialog, shows it once an ad has loaded and hides it again 20000
	 * ms (20 seconds) later.
	 */
	private void vInitAdmob() {
		adView = (AdView) this.getDialog().findViewById(R.id.adView);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adView.setVisibility(View.GONE);
					}
				}, 20000);
			}
		});

		// Request for Ads
		AdRequest adRequest = new AdRequest.Builder().build();

		// Load ads into Banner Ads
		adView.loadAd(adRequest);
	}

	@Override
	public void onResume() {
		// Runs on every resume, so each resume attaches a new listener and issues a new ad request
		// before adView.resume.
		vInitAdmob();

		if (adView != null)
			adView.resume();
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// The null checks cover the case where vInitAdmob has not run yet.
		if (adView != null)
			adView.destroy();
		super.onDestroy();
	}
	// ======================== ADMOB End
}
