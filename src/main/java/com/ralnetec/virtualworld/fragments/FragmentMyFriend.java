/*
 * Shows either the users the signed-in user follows or that user's followers, paged from the
 * server into a pull-to-refresh list, and switched through a filter dialog. All fields are static
 * and shared, and currentType decides which list a refresh, a scroll or a reload fetches. On
 * creation the view loads the tab saved in RecentTab, but only when the saved main tab is 4. Each
 * load runs User.get on a background thread and applies only the newest request's answer on the UI
 * thread. A null answer or a JSON error is retried automatically up to three times while online
 * before the reload button appears.
 */
package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.ActivityMain;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.UserAdapter;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMyFriend extends Fragment implements View.OnClickListener {

	static Activity mActivity;
	static PullToRefreshListView lvData;
	static ListView lvDataNormal;
	public static UserAdapter userAdapter;
	static View footerView;
	static Button btReload;
	static FragmentManager fragmentManager;
	static TextView tvEmpty;
	private static TextView tvTitle;

	static int currentPage = 1;
	static boolean isLoadMore = false;
	static boolean isLoading = true;
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown
	/**
	 * Each vInitData call records its type here, so refresh, scroll and reload keep to the list
	 * last shown.
	 */
	private static String currentType = KEY.typeFollowing;

	/**
	 * Counts the automatic retries of the current load, so with the limit of 3 there are at most
	 * four attempts; it returns to 0 when a load ends.
	 */
	static int countRetry = 0;

	public static boolean isInited = false;

	public static Fragment newInstance() {
		return new FragmentMyFriend();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup vg = (ViewGroup) inflater.inflate(
				R.layout.fragment_list, null);
		vInitUI(vg);
		vInitListener(vg);

		// Loads right away, but only if vInitFirst finds the saved main tab is 4.
		vInitFirst(true);

		isInited = true;
		return vg;
	}

	/**
	 * Does nothing unless the saved main tab equals 4; after that, any saved friend tab other than
	 * following opens followers.
	 */
	public static void vInitFirst(boolean isShowProgress) {
		if (RecentTab.getRecentTabMain(mActivity) == 4) {
			if (RecentTab.getRecentTabFriend(mActivity) == RecentTab.recentTabFriendFollowing) {
				vInitTabFollowing(isShowProgress);
			} else {
				vInitTabFollowers(isShowProgress);
			}
		}
	}

	private void vInitUI(ViewGroup vg) {
		lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
		lvDataNormal = lvData.getRefreshableView();
		lvDataNormal.setFastScrollEnabled(true);
		btReload = (Button) vg.findViewById(R.id.btReload);
		tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
		footerView = mActivity.getLayoutInflater().inflate(
				R.layout.ui_footer_load, null);

		View header = mActivity.getLayoutInflater().inflate(
				R.layout.ui_header_fragment, null);

		lvDataNormal.addHeaderView(header);

		// Starts with no adapter, so only the header shows until the first answer arrives.
		lvData.setAdapter(null);

		// The title lives in the header, and vInitTabFollowing and vInitTabFollowers set its text.
		tvTitle = (TextView) header.findViewById(R.id.tvTitle);

		btReload.setOnClickListener(this);
		header.findViewById(R.id.btFilter).setOnClickListener(this);
	}

	private void vInitListener(ViewGroup vg) {
		lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A refresh reloads whichever list is current, from page 1 and without the loading
				// overlay.
				if (currentType == KEY.typeFollowing) {
					vInitTabFollowing(false);
				} else if (currentType == KEY.typeFollowers) {
					vInitTabFollowers(false);
				}
			}
		});

		lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Same end-of-list test: the last row is visible and the rows overflow the screen.
				// For example, 5 plus 10 equals 15 total.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						& (visibleItemCount != totalItemCount)) {
					if (!isLoading && isCanLoadMore
							&& NetworkUtils.isInternetConnected(mActivity)) {
						isLoadMore = true;
						currentPage++;
						// Fetches the next page of the current list type and appends it to the
						// adapter.
						vInitData(currentType, false);
					}
				}
			}
		});
	}

	static void vInitData(final String type, final boolean isShowProgress) {
		if (isShowProgress) {
			// Progress is shown with ActivityMain's loading overlay rather than a bar in this
			// layout.
			ActivityMain.vUILoadingOpen();
		}

		currentType = type;
		isLoading = true;
		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);

		final int request = ++countRequest;
		new Thread(new Runnable() {
			public void run() {
				// Blocking call off the UI thread; a null result leads into the retry path below.
				final JSONObject jsonObject = User.get(mActivity, type, "",
						currentPage);

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							// A stale answer only closes the overlay it opened and changes nothing
							// else.
							if (isShowProgress) ActivityMain.vUILoadingClose();
							return;
						}

						try {
							if (jsonObject != null
									&& Integer.parseInt(jsonObject
											.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								final JSONArray jsonArray = jsonObject
										.getJSONArray(KEY.users);

								// A first-page load replaces the adapter, while a later page
								// appends to it.
								if (!isLoadMore) {
									userAdapter = new UserAdapter(mActivity,
											fragmentManager);
								}

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray
											.getJSONObject(i);
									String userId = json.getString(KEY.userId);
									String userAccount = json
											.getString(KEY.userAccount);
									String userName = json
											.getString(KEY.userName);
									String userCover = json
											.getString(KEY.userCover);
									String userAvatar = json
											.getString(KEY.userAvatar);
									String userGender = json
											.getString(KEY.userGender);
									String userDistance = json
											.getString(KEY.userDistance);

									// The signed-in user's own entry is skipped, so a page can
									// show fewer rows than the server sent.
									if (!userId.equals(UserSigned
											.getUserId(mActivity))) {
										userAdapter
												.add(new UserItem(
														userId,
														userAccount,
														userName,
														userCover,
														userAvatar,
														Integer.parseInt(userGender),
														userDistance));
									}

								}

								userAdapter.notifyDataSetChanged();

								if (!isLoadMore) {
									lvData.setAdapter(userAdapter);
								}

								// The footer is added only while fewer than two are present, so it
								// never stacks.
								if (lvDataNormal.getFooterViewsCount() < 2) {
									lvDataNormal.addFooterView(footerView);
								}
							} else {
								// An unsuccessful answer removes the footer and stops paging until
								// a tab, reload or refresh resets the flags.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}

							// When total is at most perpage, everything is already shown, so the
							// footer goes. For example, 12 of 20 per page removes it.
							if (jsonObject != null
									&& Integer.parseInt(jsonObject
											.getString("total")) <= Integer
											.parseInt(jsonObject
													.getString("perpage"))) {
								lvDataNormal.removeFooterView(footerView);
							}

							if (jsonObject != null
									&& Integer.parseInt(jsonObject
											.getString("total")) == 0) {
								// A total of zero clears the list and shows the empty text.
								lvData.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}

							if (jsonObject == null) {
								// A missing answer is retried while online and while fewer than 3
								// retries have run.
								if (NetworkUtils
										.isInternetConnected(mActivity)
										&& countRetry < 3) {
									countRetry++;

									// The same page again, added to the list if it was a later one
									isLoadMore = currentPage > 1;
									isCanLoadMore = true;
									// The retry takes a new request number and shows the overlay,
									// so this answer's cleanup is skipped.
									vInitData(type, true);
									return; // the retry's own answer ends this load
								} else {
									// After the retries are used up, or when offline, the reload
									// button is offered and the load ends below.
									btReload.setVisibility(View.VISIBLE);
								}
								Log.i(FragmentMyFriend.class.getSimpleName(),
										"jsonObject is null, retry: "
												+ Integer.toString(countRetry));
							}
						} catch (JSONException e) {
							// A malformed answer is retried the same way, keeping the paging flags
							// as they are.
							if (NetworkUtils.isInternetConnected(mActivity)
									&& countRetry < 3) {
								countRetry++;

								vInitData(type, true);
								return; // the retry's own answer ends this load
							} else {
								btReload.setVisibility(View.VISIBLE);
							}
							Log.i(FragmentMyFriend.class.getSimpleName(),
									"JSONException, retry: "
											+ Integer.toString(countRetry));
							e.printStackTrace();
						}

						// This runs after success or failure, so the refresh spinner stops.
						if (isShowProgress) {
							ActivityMain.vUILoadingClose();
						}

						lvData.onRefreshComplete();
						countRetry = 0; // the load has ended: a later failure is retried again
						isLoading = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Switches to the following list: sets the title, resets paging to page 1, loads, and saves
	 * the tab so vInitFirst reopens it.
	 */
	public static void vInitTabFollowing(boolean isShowProgress) {
		tvTitle.setText(mActivity.getString(R.string.textviewFilterFriendFollowing));

		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;

		vInitData(KEY.typeFollowing, isShowProgress);

		RecentTab.vSaveRecentTabFriend(mActivity,
				RecentTab.recentTabFriendFollowing);
	}

	/**
	 * The followers version of vInitTabFollowing, with its own title and saved tab value.
	 */
	public static void vInitTabFollowers(boolean isShowProgress) {
		tvTitle.setText(mActivity.getString(R.string.textviewFilterFriendFollowers));

		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;

		vInitData(KEY.typeFollowers, isShowProgress);

		RecentTab.vSaveRecentTabFriend(mActivity,
				RecentTab.recentTabFriendFollowers);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btReload:
				if (NetworkUtils.isInternetConnected(mActivity)) {
					// A reload restarts the current list from page 1 with the overlay, and leaves
					// the title and the saved tab unchanged.
					isLoadMore = false;
					isCanLoadMore = true;
					currentPage = 1;

					vInitData(currentType, true);
				} else {
					ToastController.vToastNoInternet(mActivity);
				}
				break;
			case R.id.btFilter:
				// The dialog is opened only if none is already showing under the same tag; the
				// friend filter type is stored through DialogFilter first.
				if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
						ConfigDialog.dialogFilter)) {
					DialogFilter.vSaveListFilterType(mActivity,
							DialogFilter.listFilterTypeFriend);

					new DialogFilter().show(fragmentManager, ConfigDialog.dialogFilter);
				}
				break;
			default:
				break;
		}
	}
}
