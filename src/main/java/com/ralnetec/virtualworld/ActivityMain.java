/*
 * The main screen activity hosts a six-page ViewPager split into a home group (pages 0–2) and a
 * personal group (pages 3–5), sharing one row of three indicator icons and bars that are
 * recoloured whenever a page is selected. It also saves the selected page with RecentTab so that
 * it can be restored. On creation it builds the views, restores the last tab, signs in again on a
 * worker thread to refresh unread badges and check for a newer app version, and registers a
 * connectivity receiver. While the activity is in the foreground, push broadcasts go to
 * vReceiverNotification, which updates the open chat, refreshes the message list or re-runs the
 * sign-in refresh. The static fields mActivity, viewPager, ibLoading and mFragmentManager let
 * static methods and other classes reach the current instance, so they are usable only after
 * onCreate has run.
 */
package com.ralnetec.virtualworld;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognizerIntent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.adapters.PagerMainAdapter;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogListOptions;
import com.ralnetec.virtualworld.dialogs.DialogMessage;
import com.ralnetec.virtualworld.dialogs.DialogMessageList;
import com.ralnetec.virtualworld.dialogs.DialogNotification;
import com.ralnetec.virtualworld.fragments.FragmentHomeApp;
import com.ralnetec.virtualworld.fragments.FragmentHomePeople;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.fragments.FragmentMyFriend;
import com.ralnetec.virtualworld.fragments.FragmentMyNote;
import com.ralnetec.virtualworld.photos.PhotoProcess;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.settings.GCMSettings;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.hoangcaodevsdk.ads.RalneTecAds;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.IntentController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.AppUtils;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every navigation button, badge and indicator slot registered in vInitUI.
 */
public class ActivityMain extends FragmentActivity implements View.OnClickListener {
	/**
	 * Public and static so other classes can switch pages; it always holds the pager of the most
	 * recently created instance.
	 */
	public static ViewPager viewPager;

	private TextView tvTotalNewMsg;
	private TextView tvTotalNewNtf;
	private ImageView ivOne;
	private ImageView ivTwo;
	private ImageView ivThree;
	private View vOne;
	private View vTwo;
	private View vThree;
	/**
	 * Static so the static vUILoadingOpen and vUILoadingClose can reach the spinner button.
	 */
	private static ImageButton ibLoading;
	private ImageButton ibHome;
	private ImageButton ibMy;

	/**
	 * Set first thing in onCreate; the static methods and the worker threads use it for resources,
	 * toasts and runOnUiThread.
	 */
	static Activity mActivity;
	private InterstitialAd inAds;
	private AdView adView;
	/**
	 * A single instance is registered in onResume and unregistered in onPause, so registrations
	 * stay paired.
	 */
	private NotificationReceiver notificationReceiver = new NotificationReceiver();
	/**
	 * Kept statically for the Handler runnable in onActivityResult, which shows a dialog fragment
	 * after the callback has returned.
	 */
	private static FragmentManager mFragmentManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This must come before vInitUI and vInitFragments, because RecentTab and the page
		// listener read mActivity.
		mActivity = this;
		mFragmentManager = getSupportFragmentManager();

		// The views must exist before vInitFragments, which attaches the page listener to
		// viewPager and recolours the indicator views.
		vInitUI();
		vInitFragments();

		// The sign-in refresh starts only after the badge TextViews are bound, because its
		// UI-thread callback writes to them.
		vUpdateInfo();

		// check internet >>> show warning
		mActivity.registerReceiver(mBroadcastReceiver, mIntentFilter);

		// Clears every posted notification because the user is now looking at the app.
		Notifications.vCancelNotificationAll(mActivity);

		// admob
		inAds = new InterstitialAd(mActivity);
		// The interstitial is requested up front so it has had time to load before onKeyDown hands
		// it over on back.
		inAds.setAdUnitId(mActivity.getString(R.string.adsIdInterstitial));
		inAds.loadAd(new AdRequest.Builder().build());
	}

	/**
	 * Sets the layout and caches the views that the page listener, badges and spinner methods use
	 * later.
	 */
	public void vInitUI() {
		setContentView(R.layout.activity_main);
		ibHome = (ImageButton) findViewById(R.id.ibHome);
		ibMy = (ImageButton) findViewById(R.id.ibMy);
		ibLoading = (ImageButton) findViewById(R.id.ibLoading);
		tvTotalNewMsg = (TextView) findViewById(R.id.tvTotalNewMsg);
		tvTotalNewNtf = (TextView) findViewById(R.id.tvTotalNewNtf);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		ivOne = (ImageView) findViewById(R.id.ivOne);
		ivTwo = (ImageView) findViewById(R.id.ivTwo);
		ivThree = (ImageView) findViewById(R.id.ivThree);
		vOne = (View) findViewById(R.id.vOne);
		vTwo = (View) findViewById(R.id.vTwo);
		vThree = (View) findViewById(R.id.vThree);

		viewPager.setAdapter(new PagerMainAdapter(getSupportFragmentManager()));
		// The limit of 6 exceeds the largest distance between the six pages handled in
		// onPageSelected (0 to 5). As a result, no page is torn down when moving between the two
		// groups.
		viewPager.setOffscreenPageLimit(6);

		findViewById(R.id.ibHome).setOnClickListener(this);
		findViewById(R.id.ibMy).setOnClickListener(this);
		findViewById(R.id.ibMessages).setOnClickListener(this);
		findViewById(R.id.ibNotifications).setOnClickListener(this);
		// Taps on the badges are forwarded in onClick to the icon buttons beside them.
		findViewById(R.id.tvTotalNewMsg).setOnClickListener(this);
		findViewById(R.id.tvTotalNewNtf).setOnClickListener(this);
		// The three slots are shared by both groups, and onClick picks the page each one opens
		// from the saved tab.
		findViewById(R.id.layoutOne).setOnClickListener(this);
		findViewById(R.id.layoutTwo).setOnClickListener(this);
		findViewById(R.id.layoutThree).setOnClickListener(this);
	}

	private void vInitFragments() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int arg0) {
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int page) {
				// Each case works the same way: it saves the page and lights the home or my button
				// for the active group. It then highlights one of the three slot icons with a
				// link-coloured bar, greys the other two, and lazily builds that page's list.
				switch (page) {
				case 0:
					RecentTab.vSaveRecentTabMain(mActivity, 0);
					ibHome.setImageResource(R.drawable.ic_home_white);
					ibMy.setImageResource(R.drawable.ic_my_greenb2);

					ivOne.setImageResource(R.drawable.ic_small_post_selected);
					ivTwo.setImageResource(R.drawable.ic_small_addfriend_gray);
					ivThree.setImageResource(R.drawable.ic_small_application_gray);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.link));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.gray));

					// The list is built only when the fragment reports it has been initialised but
					// has no adapter yet. Revisiting a loaded page therefore does not reload it,
					// and a fragment that has not been created yet is skipped.
					if (FragmentHomeShare.shareAdapter == null
							&& FragmentHomeShare.isInited) {
						FragmentHomeShare.vInitFirst(true);
					}
					break;
				case 1:
					RecentTab.vSaveRecentTabMain(mActivity, 1);
					ibHome.setImageResource(R.drawable.ic_home_white);
					ibMy.setImageResource(R.drawable.ic_my_greenb2);

					ivOne.setImageResource(R.drawable.ic_small_post_gray);
					ivTwo.setImageResource(R.drawable.ic_small_addfriend_selected);
					ivThree.setImageResource(R.drawable.ic_small_application_gray);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.link));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.gray));

					if (FragmentHomePeople.userAdapter == null
							&& FragmentHomePeople.isInited) {
						FragmentHomePeople.vInitFirst(true);
					}
					break;
				case 2:
					RecentTab.vSaveRecentTabMain(mActivity, 2);
					ibHome.setImageResource(R.drawable.ic_home_white);
					ibMy.setImageResource(R.drawable.ic_my_greenb2);

					ivOne.setImageResource(R.drawable.ic_small_post_gray);
					ivTwo.setImageResource(R.drawable.ic_small_addfriend_gray);
					ivThree.setImageResource(R.drawable.ic_small_application_selected);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.link));

					if (FragmentHomeApp.appAdapter == null
							&& FragmentHomeApp.isInited) {
						FragmentHomeApp.vInitFirst(true);
					}
					break;
				// Page 3 swaps the slot icons to the menu, friend and note set, and it has no list
				// to build lazily.
				case 3:
					RecentTab.vSaveRecentTabMain(mActivity, 3);
					ibHome.setImageResource(R.drawable.ic_home_greenb2);
					ibMy.setImageResource(R.drawable.ic_my_white);

					ivOne.setImageResource(R.drawable.ic_small_menu_selected);
					ivTwo.setImageResource(R.drawable.ic_small_friend_gray);
					ivThree.setImageResource(R.drawable.ic_small_note_gray);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.link));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.gray));
					break;
				case 4:
					RecentTab.vSaveRecentTabMain(mActivity, 4);
					ibHome.setImageResource(R.drawable.ic_home_greenb2);
					ibMy.setImageResource(R.drawable.ic_my_white);

					ivOne.setImageResource(R.drawable.ic_small_menu_gray);
					ivTwo.setImageResource(R.drawable.ic_small_friend_selected);
					ivThree.setImageResource(R.drawable.ic_small_note_gray);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.link));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.gray));

					if (FragmentMyFriend.userAdapter == null
							&& FragmentMyFriend.isInited) {
						FragmentMyFriend.vInitFirst(true);
					}
					break;
				case 5:
					RecentTab.vSaveRecentTabMain(mActivity, 5);
					ibHome.setImageResource(R.drawable.ic_home_greenb2);
					ibMy.setImageResource(R.drawable.ic_my_white);

					ivOne.setImageResource(R.drawable.ic_small_menu_gray);
					ivTwo.setImageResource(R.drawable.ic_small_friend_gray);
					ivThree.setImageResource(R.drawable.ic_small_note_selected);
					vOne.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vTwo.setBackgroundColor(mActivity.getResources().getColor(
							R.color.gray));
					vThree.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.link));

					if (FragmentMyNote.noteAdapter == null
							&& FragmentMyNote.isInited) {
						FragmentMyNote.vInitFirst(true);
					}
					break;
				}
			}
		});

		// Restores the page saved by onPageSelected, so the app reopens on the last tab the user
		// viewed.
		viewPager.setCurrentItem(RecentTab.getRecentTabMain(mActivity));

		// The page 3 case triggers no list loading, so the spinner is hidden at once when that
		// page is restored.
		if (RecentTab.getRecentTabMain(mActivity) == 3) {
			vUILoadingClose();
		}
	}

	/**
	 * Static so it can be called from vUpdateInfo's callbacks and from elsewhere; it needs
	 * mActivity to be set. The network sign-out runs on a worker thread, and the result is handled
	 * back on the UI thread.
	 */
	public static void vLogout() {
		if (NetworkUtils.isInternetConnected(mActivity)) {
			// show dialog loading
			DialogController.vDialogLoadingShow(mActivity,
					mActivity.getString(R.string.dialogMessageLoggingOut),
					true);

			new Thread(new Runnable() {
				@Override
				public void run() {
					final JSONObject jsonObject = User.signOut(mActivity);

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// dismiss dialog loading
							DialogController.vDialogLoadingDismiss();

							// A null response means the server could not be reached. Local logout
							// happens only when a response arrives, so on failure the user stays
							// signed in and sees a toast.
							if (jsonObject != null) {
								// logout
								UserSigned.vLogout(mActivity);

								// go to ActivityWelcome
								mActivity.startActivity(new Intent(mActivity,
										ActivityWelcome.class));
								// Finishing stops Back from returning to this screen after logout.
								mActivity.finish();
							} else {
								ToastController
										.vToastCannotConnectToServer(mActivity);
							}
						}
					});
				}
			}).start();
		} else {
			ToastController.vToastNoInternet(mActivity);
		}
	}

	/**
	 * Signs in again with the stored account, password, location and push id. The response decides
	 * whether to force a logout, show unread badges or offer an update. It runs from onCreate and
	 * again for notifications that vReceiverNotification cannot handle in place.
	 */
	private void vUpdateInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = User.signIn(
						UserSigned.getUserAccount(mActivity),
						UserSigned.getUserPassword(mActivity),
						UserSigned.getUserLatitude(mActivity),
						UserSigned.getUserLongitude(mActivity),
						GCMSettings.getGCMId(mActivity));

				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (jsonObject != null) {
							try {
								// Result codes are checked in order: the failed code means a wrong
								// password, "-1" means the account was not found, and "-2" shows
								// the server's own message. All three force vLogout, and anything
								// else is treated as success.
								if (Integer.parseInt(jsonObject
										.getString(KEY.tagQueryResult)) == KEY.queryResultFailed) {

									ToastController
											.vToastShort(
													mActivity,
													mActivity
															.getString(R.string.toastWrongPassword));
									// This is safe to call from the UI thread, because vLogout
									// starts its own worker thread for the network call.
									vLogout();

								} else if (jsonObject.getString(
										KEY.tagQueryResult).equals("-1")) {
									// account not found
									ToastController
											.vToastShort(
													mActivity,
													mActivity
															.getString(R.string.toastAccountNotFound));
									vLogout();

								} else if (jsonObject.getString(
										KEY.tagQueryResult).equals("-2")) {
									// show the message from the server
									ToastController.vToastShort(mActivity,
											jsonObject.getString("message"));
									vLogout();

								} else {

									// total messages and notifications
									String totalNewMsg = jsonObject
											.getString("totalNewMsg");
									String totalNewNtf = jsonObject
											.getString("totalNewNtf");
									// Badges are updated only when both counts parse as integers.
									// A count of 0 leaves its badge as it was: for example, "3"
									// and "0" show 3 on the message badge and do not touch the
									// notification badge.
									if (TextUtils.isInt(totalNewMsg)
											&& TextUtils.isInt(totalNewNtf)) {
										if (Integer.parseInt(totalNewMsg) > 0) {
											tvTotalNewMsg
													.setText(totalNewMsg);
											tvTotalNewMsg
													.setVisibility(View.VISIBLE);
										}
										if (Integer.parseInt(totalNewNtf) > 0) {
											tvTotalNewNtf
													.setText(totalNewNtf);
											tvTotalNewNtf
													.setVisibility(View.VISIBLE);
										}
									}

									// check new version
									int appVersionCode = Integer
											.parseInt(jsonObject
													.getString("appVersionCode"));
									// The server's version code is compared with the installed
									// one; for example, 12 against an installed 10 opens the
									// update dialog, while an equal value shows nothing.
									if (appVersionCode > AppUtils
											.getAppVersionCode(mActivity)) {
										String appVersionName = jsonObject
												.getString("appVersionName");
										String appVersionInfo = jsonObject
												.getString("appVersionInfo");

										DialogController
												.vDialogNormal(
														mActivity,
														String
																.format(getString(R.string.dialogTitleFormatUpdate),
																		appVersionName),
														String.format(
																getString(R.string.dialogMessageFormatUpdate),
																appVersionInfo),
														true,
														new View.OnClickListener() {
															@Override
															public void onClick(
																	View v) {
																// dismiss
																// dialog
																DialogController
																		.vDialogNormalDismiss();

																IntentController
																		.vFeedback(mActivity);
															}
														});
									}
								}
							} catch (JSONException e) {
								// A missing JSON key stops the remaining badge or version
								// handling, but the cache cleanup below still runs because it sits
								// outside the try.
								e.printStackTrace();
							}
						} else {
							ToastController
									.vToastCannotConnectToServer(mActivity);
						}

						// The cache folder is cleared after every sign-in response, including null
						// ones, and on a separate thread so the deletion does not block the UI
						// thread.
						new Thread(new Runnable() {
							@Override
							public void run() {
								FileUtils.vDeleteFolderCache();
							}
						}).start();
					}
				});
			}
		}).start();
	}

	/**
	 * Toasts only when no active network remains, so a restored connection passes silently. It is
	 * registered in onCreate and unregistered in onDestroy.
	 */
	BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetInfo = connectivityManager
					.getActiveNetworkInfo();
			if (activeNetInfo == null) {
				ToastController.vToastNoInternet(mActivity);
			}
		}
	};
	/**
	 * An instance field initialiser, so the filter already exists when onCreate registers the
	 * receiver.
	 */
	private IntentFilter mIntentFilter = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

	@Override
	protected void onDestroy() {
		// This call is paired with the registration made in onCreate.
		unregisterReceiver(mBroadcastReceiver);

		// Resetting these static flags makes the next ActivityMain instance rebuild each
		// fragment's list through the lazy checks in onPageSelected, rather than reuse adapters
		// from this instance.
		FragmentHomeShare.shareAdapter = null;
		FragmentHomeShare.isInited = false;
		FragmentHomePeople.userAdapter = null;
		FragmentHomePeople.isInited = false;
		FragmentHomeApp.appAdapter = null;
		FragmentHomeApp.isInited = false;
		FragmentMyFriend.userAdapter = null;
		FragmentMyFriend.isInited = false;
		FragmentMyNote.noteAdapter = null;
		FragmentMyNote.isInited = false;

		// adView stays null if onResume never ran, hence the check.
		if (adView != null) {
			adView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// On Back, the interstitial loaded in onCreate is passed to the ad helper. The method
			// returns false whatever the superclass returned.
			RalneTecAds.vAdsMoreSoftwareWhenExit(mActivity, inAds);
		}

		return false;
	}

	/**
	 * Receives the broadcast action sent by GCMIntentService. The payload is read from
	 * GCMIntentService's static fields, not from the Intent.
	 */
	public class NotificationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			vReceiverNotification();
		}
	}

	@Override
	public void onResume() {
		// Runs on every resume, re-finding the ad view and requesting a fresh banner.
		vInitAdmob();
		if (adView != null)
			adView.resume();

		super.onResume();

		// notificationReceiver
		IntentFilter i = new IntentFilter();
		// Registering here and unregistering in onPause means push broadcasts are handled only
		// while this screen is in the foreground.
		i.addAction(GCMIntentService.receiverNotification);
		registerReceiver(notificationReceiver, i);

		// user active
		UserSigned.setActiveUser(UserSigned.getUserAccount(mActivity));

		// receiver notification previous
		if (UserSigned.isHaveNewMsgNtf(mActivity)) {
			// A push that arrived while the screen was paused is flagged and replayed here. The
			// catch keeps a failure in that replay from aborting onResume.
			try {
				vReceiverNotification();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPause() {
		if (adView != null)
			adView.pause();

		super.onPause();

		// unregisterReceiver
		unregisterReceiver(notificationReceiver);

		// active
		UserSigned.setActiveUser(null);
	}

	@Override
	public void onClick(View v) {
		// The click animation runs for every view before the switch dispatches on the view id.
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
		case R.id.ibHome:
			viewPager.setCurrentItem(0);
			break;
		case R.id.ibMessages:
			// The tag check prevents a second copy of the dialog from opening. The badge is hidden
			// only when the dialog actually opens.
			if (!ConfigDialog.isDialogFragmentShowing(
					getSupportFragmentManager(), ConfigDialog.dialogMessageList)) {
				tvTotalNewMsg.setVisibility(View.GONE);
				new DialogMessageList().show(getSupportFragmentManager(),
						ConfigDialog.dialogMessageList);
			}
			break;
		case R.id.tvTotalNewMsg:
			// Delegates to the icon button, which runs the same dialog logic and plays the click
			// animation on the button.
			findViewById(R.id.ibMessages).performClick();
			break;
		case R.id.ibNotifications:
			if (!ConfigDialog.isDialogFragmentShowing(
					getSupportFragmentManager(), ConfigDialog.dialogNotification)) {
				tvTotalNewNtf.setVisibility(View.GONE);
				new DialogNotification().show(getSupportFragmentManager(),
						ConfigDialog.dialogNotification);
			}
			break;
		case R.id.tvTotalNewNtf:
			findViewById(R.id.ibNotifications).performClick();
			break;
		case R.id.ibMy:
			viewPager.setCurrentItem(3);
			break;
		case R.id.layoutOne:
			// Slots map by group: a saved tab below 3 selects pages 0–2, and any other tab selects
			// pages 3–5. For example, with saved tab 1, layoutThree opens page 2, and with saved
			// tab 5, layoutOne opens page 3.
			if (RecentTab.getRecentTabMain(mActivity) < 3) {
				viewPager.setCurrentItem(0);
			} else {
				viewPager.setCurrentItem(3);
			}
			break;
		case R.id.layoutTwo:
			if (RecentTab.getRecentTabMain(mActivity) < 3) {
				viewPager.setCurrentItem(1);
			} else {
				viewPager.setCurrentItem(4);
			}
			break;
		case R.id.layoutThree:
			if (RecentTab.getRecentTabMain(mActivity) < 3) {
				viewPager.setCurrentItem(2);
			} else {
				viewPager.setCurrentItem(5);
			}
			break;
		}
	}

	/**
	 * Routes a push by type. For a message with the chat dialog open, it reloads the conversation
	 * if the sender matches the open chat and otherwise shows the push text as a toast. With no
	 * chat open, it refreshes the message list if that is showing, or else re-runs vUpdateInfo for
	 * the badges. Other notifications always go through vUpdateInfo.
	 */
	private void vReceiverNotification() {
		if (GCMIntentService.notificationType == GCMIntentService.notificationTypeMsg) {
			if (DialogMessage.isRunning) {
				if (GCMIntentService.msgNewAccount
						.equals(FragmentMessageCurrent.getUserAccount(mActivity))) {
					// same chat
					FragmentMessageCurrent.vInitMessage(KEY.typeNew);
				} else {
					// different chat
					ToastController.vToastShort(mActivity,
							GCMIntentService.strPushMessages);
				}
			} else {
				if (ConfigDialog.isDialogFragmentShowing(
						getSupportFragmentManager(),
						ConfigDialog.dialogMessageList)) {
					DialogMessageList.vRefresh();
				} else {
					vUpdateInfo();
				}
			}
		} else if (GCMIntentService.notificationType == GCMIntentService.notificationTypeNtf) {
			vUpdateInfo();
		}

		// Clearing the pending flag stops onResume from replaying the same push again.
		UserSigned.vSaveIsNewMsgNtf(mActivity, false);
	}

	/**
	 * Needs ibLoading, which vInitUI binds, so it must not be called before onCreate.
	 */
	public static void vUILoadingOpen() {
		ibLoading.setVisibility(View.VISIBLE);
		ibLoading.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.rotate_spinner));
	}

	public static void vUILoadingClose() {
		// The rotating spinner animation is replaced with R.anim.none before the button is hidden.
		ibLoading.startAnimation(AnimationUtils.loadAnimation(mActivity,
				R.anim.none));
		ibLoading.setVisibility(View.GONE);
	}

	/**
	 * Handles three kinds of result: request code 1 produces a photo for sharing, the voice
	 * request produces recognised text for a dialog, and the camera request produces a photo for
	 * the current chat.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 is handled only when the result is OK and carries a content URI; anything else
		// falls through to the other checks.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null
				&& data.getData() != null) {

			// have photo
			DialogController.vDialogLoadingShow(mActivity,
					mActivity.getString(R.string.dialogMessageProcessing),
					true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The URI is resolved to a file path and processed into the cache folder off
					// the UI thread, while the loading dialog stays up.
					final String photoPath = PhotoProcess
							.getPathPhotoProcessed(
									mActivity,
									FileUtils.folderCache,
									PhotoProcess.getRealPhotoPathFromURI(
											mActivity, data.getData()));

					mActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogController.vDialogLoadingDismiss();

							ShareService
									.vSaveFilePath(mActivity, photoPath);

							// The enable flag is set before vDialogSharePhoto is called.
							FragmentHomeShare.isEnableDialogSharePhoto = true;

							FragmentHomeShare.vDialogSharePhoto();
						}
					});
				}
			}).start();
		} else if (requestCode == FragmentMessageCurrent.requestCodeVoice
				&& resultCode == RESULT_OK) {

			// The recognised phrases are stored statically, where DialogListOptions reads them.
			DialogListOptions.arrayListVoiceResults = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			// Posting defers showing the dialog until onActivityResult has returned, because
			// committing a fragment transaction at that point can fail before the activity state
			// is restored.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					if (!ConfigDialog.isDialogFragmentShowing(
							mFragmentManager, ConfigDialog.dialogListOptions)) {
						// The option type is saved before the dialog is created, so the dialog is
						// told to list the voice results.
						DialogListOptions
								.vSaveListOptionType(
										mActivity,
										DialogListOptions.optionVoiceResults);

						new DialogListOptions().show(mFragmentManager,
								ConfigDialog.dialogListOptions);
					}
				}
			});
		} else if (requestCode == FragmentMessageCurrent.requestCodeCamera
				&& resultCode == RESULT_OK) {

			// have photo
			if (data != null && data.getData() != null) {
				// have photo
				DialogController.vDialogLoadingShow(mActivity,
						mActivity.getString(R.string.dialogMessageProcessing),
						true);
				// This follows the same processing path as request 1, but the processed path goes
				// to the chat fragment. A camera result without data does nothing at all.
				new Thread(new Runnable() {
					@Override
					public void run() {
						final String photoPath = PhotoProcess
								.getPathPhotoProcessed(
										mActivity,
										FileUtils.folderCache,
										PhotoProcess.getRealPhotoPathFromURI(
												mActivity, data.getData()));

						mActivity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								DialogController.vDialogLoadingDismiss();

								FragmentMessageCurrent.vSavePhotoPath(
										mActivity, photoPath);

								FragmentMessageCurrent.isEnableDialogSendPhoto = true;

								FragmentMessageCurrent.vDialogSendPhoto();
							}
						});
					}
				}).start();
			}
		}
	}

	/**
	 * Called on each onResume; it re-attaches the listener and requests a new banner every time.
	 */
	private void vInitAdmob() {
		adView = (AdView) findViewById(R.id.adView);

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				adView.setVisibility(View.VISIBLE);

				// Each loaded ad is shown for 20000 ms (20 seconds) and then hidden, and every
				// load schedules its own hide.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						adView.setVisibility(View.GONE);
					}
				}, 20000L);
			}
		});

		adView.loadAd(new AdRequest.Builder().build());
	}
}
