/*
 * Shows a user's page as a full-screen translucent dialog with a header, four tabs over a
 * ViewPager, and a banner ad. show() first writes the user's id, account, name, cover and avatar
 * to a private SharedPreferences file named by TAG, and the static getters read them back; vInitUI
 * uses the saved name as the title. The activity, pager and header button are kept in static
 * fields so that static helpers such as vUILoadingOpen can reach the most recently built dialog.
 * Selecting a page recolours the tabs and can trigger a one-time load in the matching page class's
 * static state, which onDismiss clears.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.PagerPageAdapter;
import com.ralnetec.virtualworld.fragments.FragmentPageAskAns;
import com.ralnetec.virtualworld.fragments.FragmentPageFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageInfo;
import com.ralnetec.virtualworld.servers.KEY;
import com.hoangcaodevsdk.controllers.ToastController;

public class DialogPage extends DialogFragment implements View.OnClickListener {
	/**
	 * Assigned in onAttach and shared statically, so it refers to the last activity any DialogPage
	 * attached to; it is used for resources, the title and the loading animations.
	 */
	private static Activity mActivity;
	private ImageView ivOne, ivTwo, ivThree, ivFour;
	private View vOne, vTwo, vThree, vFour;
	private static ViewPager viewPager;
	/**
	 * Read once in vInitUI to open on page 1 (isGoToFriends opens page 2); if both are set,
	 * isGoToAskAns wins and isGoToFriends stays set for the next dialog.
	 */
	public static boolean isGoToAskAns = false;
	public static boolean isGoToFriends = false;
	private AdView adView;
	private static ImageButton ibHeaderRight;
	/**
	 * Also the name of the SharedPreferences file that holds the saved user fields.
	 */
	private static String TAG = "DialogPage";

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setStyle has to run before the dialog is created, which happens after onCreate.
		setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar);
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().getWindow().getAttributes().windowAnimations = R.style.dialogAnimZoomInOut;
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		View v = inflater.inflate(R.layout.dialog_page, container);
		vInitUI(v);
		return v;
	}

	private void vInitUI(View v) {
		((ImageButton) v.findViewById(R.id.ibHeaderLeft)).setImageResource(R.drawable.ic_back_white);

		TextView tvHeaderTitle = (TextView) v.findViewById(R.id.tvHeaderTitle);
		// Reads the name saved by vSaveData; an empty string is shown if nothing was saved.
		tvHeaderTitle.setText(getUserName(mActivity));

		ibHeaderRight = (ImageButton) v.findViewById(R.id.ibHeaderRight);

		ivOne = (ImageView) v.findViewById(R.id.ivOne);
		ivTwo = (ImageView) v.findViewById(R.id.ivTwo);
		ivThree = (ImageView) v.findViewById(R.id.ivThree);
		ivFour = (ImageView) v.findViewById(R.id.ivFour);

		vOne = v.findViewById(R.id.vOne);
		vTwo = v.findViewById(R.id.vTwo);
		vThree = v.findViewById(R.id.vThree);
		vFour = v.findViewById(R.id.vFour);

		v.findViewById(R.id.ibHeaderLeft).setOnClickListener(this);
		v.findViewById(R.id.layoutOne).setOnClickListener(this);
		v.findViewById(R.id.layoutTwo).setOnClickListener(this);
		v.findViewById(R.id.layoutThree).setOnClickListener(this);
		v.findViewById(R.id.layoutFour).setOnClickListener(this);

		viewPager = (ViewPager) v.findViewById(R.id.viewPager);
		viewPager.setAdapter(new PagerPageAdapter(getChildFragmentManager()));
		// With a limit of 4, up to four pages on each side of the current one stay created, so
		// switching between the four tabs does not rebuild them.
		viewPager.setOffscreenPageLimit(4);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Each case gives the chosen tab its selected icon and the link colour on its
				// underline view, and turns the other three gray.
				switch (position) {
					case 0: {
						ivOne.setImageResource(R.drawable.ic_small_post_selected);
						ivTwo.setImageResource(R.drawable.ic_small_question_gray);
						ivThree.setImageResource(R.drawable.ic_small_friend_gray);
						ivFour.setImageResource(R.drawable.ic_small_info_gray);

						vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
						vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));

					}
					break;
					case 1: {
						ivOne.setImageResource(R.drawable.ic_small_post_gray);
						ivTwo.setImageResource(R.drawable.ic_small_question_selected);
						ivThree.setImageResource(R.drawable.ic_small_friend_gray);
						ivFour.setImageResource(R.drawable.ic_small_info_gray);

						vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
						vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));

						// Loads only when the page has been set up (isInited) but has no adapter
						// yet, so returning to the tab later does not reload it.
						if (FragmentPageAskAns.askAnsAdapter == null && FragmentPageAskAns.isInited) {
							FragmentPageAskAns.vInitNew(true);
						}
					}
					break;
					case 2: {
						ivOne.setImageResource(R.drawable.ic_small_post_gray);
						ivTwo.setImageResource(R.drawable.ic_small_question_gray);
						ivThree.setImageResource(R.drawable.ic_small_friend_selected);
						ivFour.setImageResource(R.drawable.ic_small_info_gray);

						vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.link));
						vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));

						// Same lazy rule as the question page; the first visit loads the following
						// tab.
						if (FragmentPageFriend.userAdapter == null && FragmentPageFriend.isInited) {
							FragmentPageFriend.vInitTabFollowing(true);
						}
					}
					break;
					case 3: {
						ivOne.setImageResource(R.drawable.ic_small_post_gray);
						ivTwo.setImageResource(R.drawable.ic_small_question_gray);
						ivThree.setImageResource(R.drawable.ic_small_friend_gray);
						ivFour.setImageResource(R.drawable.ic_small_info_selected);

						vOne.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vTwo.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vThree.setBackgroundColor(mActivity.getResources().getColor(R.color.gray));
						vFour.setBackgroundColor(mActivity.getResources().getColor(R.color.link));

						if (FragmentPageInfo.userInfoAdapter == null && FragmentPageInfo.isInited) {
							FragmentPageInfo.vInitData(true);
						}
					}
					break;

					default:
						break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		/** check goto page **/
		if (isGoToAskAns) {
			// Cleared before posting so a later dialog opens on page 0 unless the flag is set
			// again.
			isGoToAskAns = false;
			try {
				// Switches pages after 2000 ms on the thread that created the Handler; the
				// runnable uses the static viewPager, so a dialog reopened within that time
				// receives the switch.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(1);
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (isGoToFriends) {
			isGoToFriends = false;
			try {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						viewPager.setCurrentItem(2);
						// After moving to the friends page, its followers tab is loaded as well.
						FragmentPageFriend.vInitTabFollowers(true);
					}
				}, 2000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Tab areas map to pager positions 0 to 3; setCurrentItem leads to onPageSelected, which
		// does the recolouring and lazy loading.
		switch (v.getId()) {
			case R.id.layoutOne: {
				viewPager.setCurrentItem(0);
				break;
			}
			case R.id.layoutTwo: {
				viewPager.setCurrentItem(1);
				break;
			}
			case R.id.layoutThree: {
				viewPager.setCurrentItem(2);
				break;
			}
			case R.id.layoutFour: {
				viewPager.setCurrentItem(3);
				break;
			}

			case R.id.ibHeaderLeft:
				// Dismissing leads to onDismiss, which resets the pages' static state.
				dismiss();
				break;

			default:
				break;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// Without these resets, the next dialog would find adapters and isInited flags from the
		// previous user, and its lazy loads in onPageSelected would be skipped.
		FragmentPageFriend.userAdapter = null;
		FragmentPageFriend.isInited = false;

		FragmentPageInfo.userInfoAdapter = null;
		FragmentPageInfo.isInited = false;

		FragmentPageAskAns.askAnsAdapter = null;
		FragmentPageAskAns.isInited = false;
		super.onDismiss(dialog);
	}

	/**
	 * Shows a rotating spinner in the header's right button; call only after a dialog has run
	 * vInitUI, since both static fields are set there and in onAttach.
	 */
	public static void vUILoadingOpen() {
		ibHeaderRight.setVisibility(View.VISIBLE);
		ibHeaderRight.setImageResource(R.drawable.ic_spinner_white);
		ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.rotate_spinner));
	}

	public static void vUILoadingClose() {
		// Replaces the rotation with the none animation before hiding the button.
		ibHeaderRight.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.none));
		ibHeaderRight.setVisibility(View.GONE);
	}

	public static void show(Context mContext, FragmentManager mFragmentManager, String mUserId, String mUserAccount, String mUserName, String mUserCover, String mUserAvatar) {
		// Opens a dialog only when no fragment with the dialogPage tag is already showing in this
		// manager.
		if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogPage)) {
			if (ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogPage)) {
				ToastController.vToastShort(mActivity, "showing");
			}
			// Saved before the dialog is created, so vInitUI reads this user's name rather than
			// the previous one.
			vSaveData(mContext, mUserId, mUserAccount, mUserName, mUserCover, mUserAvatar);
			new DialogPage().show(mFragmentManager, ConfigDialog.dialogPage);
		}
	}

	public static void vSaveData(Context mContext, String mUserId, String mUserAccount, String mUserName, String mUserCover, String mUserAvatar) {
		// commit() finishes the write before returning; its boolean result is not checked.
		SharedPreferences.Editor editor = mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).edit();
		editor.putString(KEY.userId, mUserId);
		editor.putString(KEY.userAccount, mUserAccount);
		editor.putString(KEY.userName, mUserName);
		editor.putString(KEY.userCover, mUserCover);
		editor.putString(KEY.userAvatar, mUserAvatar);
		editor.commit();
	}

	public static String getUserId(Context mContext) {
		// Each getter returns an empty string when the key was never saved.
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userId, "");
	}

	public static String getUserAccount(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAccount, "");
	}

	public static String getUserName(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userName, "");
	}

	public static String getUserCover(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userCover, "");
	}

	public static String getUserAvatar(Context mContext) {
		return mContext.getSharedPreferences(TAG, Context.MODE_PRIVATE).getString(KEY.userAvatar, "");
	}

	/**
	 * Looks up the ad view in the dialog's window, which exists only after onCreateView has run.
	 */
	private void vInitAdmob() {
		adView = (AdView) getDialog().findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				// The ad view becomes visible only once an ad has actually loaded.
				adView.setVisibility(View.VISIBLE);
			}
		});

		adView.loadAd(new AdRequest.Builder().build());
	}

	@Override
	public void onResume() {
		// Runs on every resume, so each return to this dialog sets a new listener and requests a
		// new ad before resume().
		vInitAdmob();
		if (adView != null) {
			adView.resume();
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Releases the ad view's resources when the fragment is destroyed.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
