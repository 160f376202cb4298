/*
 * Shows the message threads that Message.listGet returns for KEY.typeNew in a pull-to-refresh
 * list, fetched page by page. A load requests one page on a background thread, then turns the JSON
 * on the UI thread into MessageListItem rows held by a MessageListAdapter. Views, adapter, page
 * number and flags are all static, so every instance and any code calling the public static
 * methods work on one shared state. vInitDataFirst begins again at page 1, and reaching the bottom
 * of the list appends the next page. onAttach and vInitUI have to run before a load, since loads
 * read the saved activity and views.
 */
package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.MessageListAdapter;
import com.ralnetec.virtualworld.adapters.items.MessageListItem;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Message;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessageListNew extends Fragment implements View.OnClickListener {
	/**
	 * Static fields hold the views of the layout inflated last; loads started from elsewhere
	 * change that layout.
	 */
	static FragmentManager fragmentManager;
	static Activity mActivity;
	public static PullToRefreshListView lvData;
	static ListView lvDataNormal;
	static ProgressBar pbLoading;
	static Button btReload;
	static TextView tvEmpty;
	static View footerView;
	public static MessageListAdapter messageListAdapter;

	static int currentPage = 1;
	static boolean isLoadMore = false;
	/**
	 * True at start, which blocks scroll-triggered paging until the first load has ended.
	 */
	static boolean isLoading = true;
	/**
	 * Turned off by a failed or null page, and turned back on only in vInitDataFirst.
	 */
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown
	public static boolean isInited = false;

	/** Factory method */
	public static Fragment newInstance() {
		return new FragmentMessageListNew();
	}

	@Override
	public void onAttach(Activity activity) {
		// Saved before super.onAttach since loads and listeners take the activity from here.
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(mActivity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup root = (ViewGroup) inflater.inflate(
				R.layout.fragment_list, container, false);

		vInitUI(root);
		vInitListener();
		// The first page is fetched now only if this is the saved tab; otherwise the list waits
		// for vInitFirst or vInitDataFirst.
		vInitFirst(true);

		isInited = true;

		return root;
	}

	public static void vInitFirst(boolean isShowProgress) {
		// Checks the saved tab against the value for the new list.
		if (RecentTab.getRecentTabMessageList(mActivity) == RecentTab.recentTabMessageListNew) {
			vInitDataFirst(isShowProgress);
		}
	}

	private void vInitUI(View view) {
		lvData = (PullToRefreshListView) view.findViewById(R.id.lvData);
		lvDataNormal = lvData.getRefreshableView();
		lvDataNormal.setFastScrollEnabled(true);

		lvDataNormal
				.addHeaderView(mActivity.getLayoutInflater().inflate(
						R.layout.ui_margin, null));

		btReload = (Button) view.findViewById(R.id.btReload);
		tvEmpty = (TextView) view.findViewById(R.id.tvEmpty);
		pbLoading = (ProgressBar) view.findViewById(R.id.pbLoading);

		// Inflated a single time. Paging later adds or removes this same footer.
		footerView = mActivity.getLayoutInflater().inflate(
				R.layout.ui_footer_load, null);

		btReload.setOnClickListener(this);
	}

	private void vInitListener() {
		lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Listener khi set ListView pull down
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME
								| DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);

				// The pull header shows the current date and time in abbreviated form as its last
				// update.
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				vInitDataFirst(false);
			}
		});

		lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Requires the last row to be visible and the list to overflow the screen. For
				// example, 3 + 7 == 10 with 7 != 10 gives true, but 0 + 6 == 6 with 6 == 6 gives
				// false.
				boolean isLoadMoreItem = (firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount);

				if (isLoadMoreItem) {
					if (isLoading == false && isCanLoadMore) {
						if (NetworkUtils.isInternetConnected(mActivity)) {
							isLoadMore = true;
							// Bumped before the fetch, so the next page number is the one
							// requested.
							currentPage++;
							vInitData(false);
						}
					}
				}
			}
		});
	}

	private static void vInitData(final boolean isShowProgress) {
		if (isShowProgress)
			pbLoading.setVisibility(View.VISIBLE);

		// Raised before the thread starts, so the scroll listener ignores the bottom until this
		// load ends.
		isLoading = true;

		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);

		// Pre-increment, so with a count of 7 this load gets 8 and becomes the newest.
		final int request = ++countRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = Message.listGet(mActivity, KEY.typeNew, currentPage);
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							// isLoading stays set for the newer load, which will clear it itself.
							if (isShowProgress) pbLoading.setVisibility(View.GONE);
							return;
						}
						try {
							if (jsonObject != null
									&& Integer
											.parseInt(jsonObject
													.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								// A fresh load gets a new adapter, while a load-more keeps adding
								// rows to the current one.
								if (isLoadMore == false) {
									messageListAdapter = new MessageListAdapter(
											mActivity, fragmentManager);
								}

								JSONArray jsonArray = jsonObject
										.getJSONArray(KEY.messages_lists);

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject json = jsonArray.getJSONObject(i);

									String userId = json.getString(KEY.userId);
									String userAccount = json.getString(KEY.userAccount);
									String userName = json.getString(KEY.userName);
									String userCover = json.getString(KEY.userCover);
									String userAvatar = json.getString(KEY.userAvatar);
									
									String msgListId = json.getString(KEY.msgListId);
									String msgListMsgType = json.getString(KEY.msgListMsgType);
									String msgListMsgBody = json.getString(KEY.msgListMsgBody);
									String msgListMsgTime = json.getString(KEY.msgListMsgTime);
									// The status text is converted to an int for the item.
									int msgListMsgStatus = Integer.parseInt(json.getString(KEY.msgListMsgStatus));
									
									messageListAdapter.add(new MessageListItem(userId, userAccount, userName, userCover, userAvatar,
											msgListId, msgListMsgType, msgListMsgBody, msgListMsgTime, msgListMsgStatus));
								}

								messageListAdapter.notifyDataSetChanged();

								if (isLoadMore == false) {
									// Only a new adapter is attached; appended rows are shown
									// through the notify call.
									lvData.setAdapter(messageListAdapter);
								}

								// The footer goes on only while fewer than two footers exist, so
								// it is not added once per page.
								if (lvDataNormal.getFooterViewsCount() < 2) {
									lvDataNormal.addFooterView(footerView);
								}
							} else {
								// Failure or a null answer stops paging until vInitDataFirst turns
								// it on again.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}

							// When everything fits on one page, e.g. total 4 with perpage 10, the
							// footer is dropped.
							if (jsonObject != null
									&& Integer
											.parseInt(jsonObject.getString("total")) <= Integer
											.parseInt(jsonObject
													.getString("perpage"))) {
								lvDataNormal.removeFooterView(footerView);
							}

							// total == 0 => empty list
							if (jsonObject != null
									&& Integer
											.parseInt(jsonObject.getString("total")) == 0) {
								// An empty result removes the adapter and shows the empty message.
								lvData.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}

							// result null => show btReload
							if (jsonObject == null) {
								btReload.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// Bad or incomplete JSON brings back the reload button.
							btReload.setVisibility(View.VISIBLE);
						}

						if (isShowProgress)
							pbLoading.setVisibility(View.GONE);

						// Always ends the pull-to-refresh animation and frees paging once an
						// answer is handled.
						lvData.onRefreshComplete();
						isLoading = false;
					}
				});
			}
		}).start();
	}

	public static void vInitDataFirst(boolean isShowProgress) {
		// Page 1 with load-more re-enabled. Used by refresh, reload and vInitFirst.
		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;

		vInitData(isShowProgress);
	}

	@Override
	public void onClick(View view) {
		AnimationController.vAnimationClick(view);

		switch (view.getId()) {
		case R.id.btReload:
			// Reloads from page 1 when online, or shows the no-internet toast when offline.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vInitDataFirst(true);
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;

		default:
			break;
		}
	}
}
