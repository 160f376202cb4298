/*
 * Shows a full-screen translucent dialog whose list of filter rows depends on a list type kept in
 * shared preferences. A caller stores the type with vSaveListFilterType and then shows the
 * fragment. onCreateDialog reads the type back to pick the layout and one of six vInitFilter
 * methods. Each of those builds an OptionAdapter from string resources and marks the row that
 * matches the tab RecentTab currently reports. On a row tap it calls a static tab method on the
 * matching home or page fragment and dismisses. The attached activity is kept in a static field so
 * the type lookup and the adapters can reach a Context.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.fragments.FragmentHomeApp;
import com.ralnetec.virtualworld.fragments.FragmentHomePeople;
import com.ralnetec.virtualworld.fragments.FragmentHomeShare;
import com.ralnetec.virtualworld.fragments.FragmentMyFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageFriend;
import com.ralnetec.virtualworld.fragments.FragmentPageHome;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.hoangcaodevsdk.adapters.OptionAdapter;
import com.hoangcaodevsdk.adapters.OptionItem;

/**
 * Side-sheet dialog listing filter options. The list it shows is chosen by the type saved with
 * vSaveListFilterType, so callers must save the type before showing the dialog.
 */
public class DialogFilter extends DialogFragment
		implements OnClickListener {
	/**
	 * Looked up in onCreateDialog. Each vInitFilter method sets its adapter and item listener on
	 * it, so those methods must run after the lookup.
	 */
	private ListView lvFilter;
	/**
	 * Static, so it is shared by every instance and holds the most recently attached activity.
	 * onAttach sets it before onCreateDialog runs, and onCreateDialog needs it for the preference
	 * read.
	 */
	private static Activity mActivity;
	/**
	 * Replaced by each vInitFilter call. Rows are added in the same order in which the click
	 * switch matches their positions.
	 */
	private OptionAdapter optionAdapter;

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		super.onAttach(activity);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Init Dialog
		Dialog dialog = new Dialog(getActivity(),
				android.R.style.Theme_Translucent_NoTitleBar);
		// Slide animation used when the window is shown and hidden; it is set on the window
		// attributes before show is called.
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideRightLeft;
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		// Generate View
		if (getListFilterType() == listFilterTypePageShare) {
			dialog.setContentView(R.layout.dialog_filter_page_share);
		} else {
			dialog.setContentView(R.layout.dialog_filter);
		}

		dialog.show();

		// Init Views
		lvFilter = (ListView) dialog.findViewById(R.id.lvFilter);

		// Init Listener
		dialog.findViewById(R.id.rlParent).setOnClickListener(this);
		// Tapping either view only closes the dialog; the filter choice itself happens on row
		// taps.
		dialog.findViewById(R.id.btFilter).setOnClickListener(this);

		// Init Filter List
		if (getListFilterType() == listFilterTypeShare) {
			vInitFilterShare();
		} else if (getListFilterType() == listFilterTypePeople) {
			vInitFilterPeople();
		} else if (getListFilterType() == listFilterTypeApp) {
			vInitFilterApp();
		} else if (getListFilterType() == listFilterTypeFriend) {
			vInitFilterFriend();
		} else if (getListFilterType() == listFilterTypePageShare) {
			vInitFilterPageShare();
		} else if (getListFilterType() == listFilterTypePageFriend) {
			vInitFilterPageFriend();
		}

		return dialog;
	}

	// Option của Type Share
	private void vInitFilterShare() {
		// Each OptionItem's third argument is true only for the row whose RecentTab value matches,
		// which marks the current tab. In every list the sixth argument is true only for the first
		// row and the seventh only for the last.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterSuggest),
				false, RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareSuggest,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterFollowing),
				false, RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareFollowing,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterNearby),
				false, RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareNearby,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterMy),
				false, RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareMy,
				false, false, false, false));
		// Search is added last, so it sits at position 4 in the click switch.
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterSearch),
				false, RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareSearch,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions follow the add order above: 0 suggest, 1 following, 2 nearby, 3 my, 4
				// search. Only search passes false to its tab method.
				switch (position) {
				case 0:
					FragmentHomeShare.vInitTabSuggest(true);
					break;
				case 1:
					FragmentHomeShare.vInitTabFollowing(true);
					break;
				case 2:
					FragmentHomeShare.vInitTabNearby(true);
					break;
				case 3:
					FragmentHomeShare.vInitTabMy(true);
					break;
				case 4:
					FragmentHomeShare.vInitTabSearch(false);
					break;
				default:
					break;
				}

				// Runs for every position, including default, so any tap closes the dialog.
				dismiss();
			}
		});
	}

	// Option của Type People
	private void vInitFilterPeople() {
		// Same pattern as the share list, but it reads RecentTab.getRecentTabPeople and drives
		// FragmentHomePeople.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterSuggest),
				false, RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleSuggest,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterNearby),
				false, RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleNearby,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterMale),
				false, RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleMale,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterFemale),
				false, RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleFemale,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterSearch),
				false, RecentTab.getRecentTabPeople(mActivity) == RecentTab.recentTabPeopleSearch,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0 suggest, 1 nearby, 2 male, 3 female, 4 search. As in the share list, only
				// search passes false.
				switch (position) {
				case 0:
					FragmentHomePeople.vInitTabSuggest(true);
					break;
				case 1:
					FragmentHomePeople.vInitTabNearby(true);
					break;
				case 2:
					FragmentHomePeople.vInitTabMale(true);
					break;
				case 3:
					FragmentHomePeople.vInitTabFemale(true);
					break;
				case 4:
					FragmentHomePeople.vInitTabSearch(false);
					break;
				default:
					break;
				}

				dismiss();
			}
		});
	}

	// Option của Type App
	private void vInitFilterApp() {
		// With only two rows, the first-row and last-row flags fall on adjacent items.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterApplications),
				false, RecentTab.getRecentTabApp(mActivity) == RecentTab.recentTabAppApps,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterGames),
				false, RecentTab.getRecentTabApp(mActivity) == RecentTab.recentTabAppGames,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only positions 0 and 1 exist, and the default branch still dismisses.
				switch (position) {
				case 0:
					FragmentHomeApp.vInitTabApps(true);
					break;
				case 1:
					FragmentHomeApp.vInitTabGames(true);
					break;
				default:
					break;
				}

				dismiss();
			}
		});
	}

	// Option của Type Friend
	private void vInitFilterFriend() {
		// Reads RecentTab.getRecentTabFriend and drives FragmentMyFriend with the same two-row
		// layout as the app list.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterFriendFollowing),
				false, RecentTab.getRecentTabFriend(mActivity) == RecentTab.recentTabFriendFollowing,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterFriendFollowers),
				false, RecentTab.getRecentTabFriend(mActivity) == RecentTab.recentTabFriendFollowers,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					FragmentMyFriend.vInitTabFollowing(true);
					break;
				case 1:
					FragmentMyFriend.vInitTabFollowers(true);
					break;
				default:
					break;
				}

				dismiss();
			}
		});
	}

	// Option của Type PageShare
	private void vInitFilterPageShare() {
		// Page-share rows are all, photo, audio and thread, matched below as positions 0 to 3.
		// This is also the only type that loads dialog_filter_page_share.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterShare),
				false, RecentTab.getRecentTabPageShare(mActivity) == RecentTab.recentTabPageShareAll,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterPhoto),
				false, RecentTab.getRecentTabPageShare(mActivity) == RecentTab.recentTabPageSharePhoto,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterAudio),
				false, RecentTab.getRecentTabPageShare(mActivity) == RecentTab.recentTabPageShareAudio,
				false, false, false, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterThread),
				false, RecentTab.getRecentTabPageShare(mActivity) == RecentTab.recentTabPageShareThread,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					FragmentPageHome.vInitTabAll(true);
					break;
				case 1:
					FragmentPageHome.vInitTabPhoto(true);
					break;
				case 2:
					FragmentPageHome.vInitTabAudio(true);
					break;
				case 3:
					FragmentPageHome.vInitTabThread(true);
					break;
				default:
					break;
				}

				dismiss();
			}
		});
	}

	// Option của Type PageFriend
	private void vInitFilterPageFriend() {
		// Unlike the friend list, these rows read RecentTab.getRecentTabPageFriend and drive
		// FragmentPageFriend.
		optionAdapter = new OptionAdapter(mActivity);
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterPageFollowing),
				false, RecentTab.getRecentTabPageFriend(mActivity) == RecentTab.recentTabPageFriendFollowing,
				false, false, true, false));
		optionAdapter.add(new OptionItem(getString(R.string.textviewFilterPageFollowers),
				false, RecentTab.getRecentTabPageFriend(mActivity) == RecentTab.recentTabPageFriendFollowers,
				false, false, false, true));

		lvFilter.setAdapter(optionAdapter);
		lvFilter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					FragmentPageFriend.vInitTabFollowing(true);
					break;
				case 1:
					FragmentPageFriend.vInitTabFollowers(true);
					break;
				default:
					break;
				}

				dismiss();
			}
		});
	}

	// LuuListFilter
	public static void vSaveListFilterType(Context mContext, int listFilterType) {
		// The preference file and the key have the same name. commit writes synchronously, so a
		// dialog created after this returns reads the new type; its boolean result is ignored.
		mContext.getSharedPreferences(DialogFilter.listFilterType, Context.MODE_PRIVATE).edit()
				.putInt(DialogFilter.listFilterType, listFilterType).commit();
	}

	// LayListFilter
	private int getListFilterType() {
		// Returns 0 when nothing was saved, a value that none of the six type constants use.
		return mActivity.getSharedPreferences(DialogFilter.listFilterType, Context.MODE_PRIVATE).getInt(
				DialogFilter.listFilterType, 0);
	}

	@Override
	public void onClick(View v) {

		// Only the two views registered in onCreateDialog reach here, and both just close the
		// dialog.
		if (v.getId() == R.id.rlParent || v.getId() == R.id.btFilter) {
			dismiss();
		}
	}

	// Biến
	private static String listFilterType = "listFilterType";
	/**
	 * Public, static and not final, with values 1 to 6 that callers pass to vSaveListFilterType.
	 * Reassigning one changes which type onCreateDialog recognises.
	 */
	public static int listFilterTypeShare = 1;
	public static int listFilterTypePeople = 2;
	public static int listFilterTypeApp = 3;
	public static int listFilterTypeFriend = 4;
	public static int listFilterTypePageShare = 5;
	public static int listFilterTypePageFriend = 6;
}
