/*
 * Shows the list of new messages in a pull-to-refresh list, loaded from the server one page at a
 * time. All fields are static, so every instance and the public static vInitDataFirst share one
 * list, one adapter and one set of paging flags. A load starts from a pull-to-refresh, from
 * scrolling to the end of the list, from the reload button or from an outside call to
 * vInitDataFirst. Each load runs Message.listGet on a background thread and hands the JSON back to
 * the UI thread, where only the newest request's answer is applied. Creating the view loads
 * nothing by itself, and the views from vInitUI must exist before any load runs.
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
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMessageNew extends Fragment implements View.OnClickListener {

	/**
	 * Set in onAttach; the background thread uses it to post results back with runOnUiThread.
	 */
	static Activity mActivity;
	public static PullToRefreshListView lvData;
	static ListView lvDataNormal;
	public static MessageListAdapter messageListAdapter;
	static View footerView;
	static Button btReload;
	static ProgressBar pbLoading;
	static FragmentManager fragmentManager;
	static TextView tvEmpty;

	/**
	 * One-based page sent to the server; vInitDataFirst resets it to 1 and each scroll-triggered
	 * load adds one.
	 */
	static int currentPage = 1;
	/**
	 * True means the answer is appended to the current adapter; false means a new adapter replaces
	 * the old rows.
	 */
	static boolean isLoadMore = false;
	/**
	 * Starts true, so scrolling cannot trigger a page load until the first load has finished.
	 */
	static boolean isLoading = true;
	/**
	 * Cleared after an unsuccessful or null answer, which stops scroll loading until
	 * vInitDataFirst sets it again.
	 */
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown

	/**
	 * Set once onCreateView has found the views that the static load methods use.
	 */
	public static boolean isInited = false;

	public static Fragment newInstance() {
		return new FragmentMessageNew();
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
		ViewGroup v = (ViewGroup) inflater.inflate(
				R.layout.fragment_list, container, false);
		vInitUI(v);
		vInitListener();

		isInited = true;
		return v;
	}

	private void vInitUI(View v) {
		lvData = (PullToRefreshListView) v.findViewById(R.id.lvData);
		// The inner ListView holds the header, the footer and the scroll listener, while the
		// wrapper handles the pull gesture.
		lvDataNormal = lvData.getRefreshableView();
		lvDataNormal.setFastScrollEnabled(true);
		lvDataNormal.addHeaderView(mActivity.getLayoutInflater().inflate(
				R.layout.ui_margin, null));
		btReload = (Button) v.findViewById(R.id.btReload);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);

		// Inflated once and reused as the load-more footer, which is added and removed as the
		// answers arrive.
		footerView = mActivity.getLayoutInflater().inflate(
				R.layout.ui_footer_load, null);

		btReload.setOnClickListener(this);
	}

	private void vInitListener() {
		lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity,
						System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
								| DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull restarts from page 1 without the progress bar, because the pull spinner
				// is already showing.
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
				// The end is reached when the last row is visible but not every row fits on
				// screen, so a short list never pages. For example, first 5 plus 10 visible equals
				// a total of 15, which loads the next page.
				if ((firstVisibleItem + visibleItemCount == totalItemCount)
						& (visibleItemCount != totalItemCount)) {
					// The isLoading guard stops a second page request while one is still in
					// flight.
					if (!isLoading && isCanLoadMore
							&& NetworkUtils.isInternetConnected(mActivity)) {
						isLoadMore = true;
						currentPage++;
						vInitData(false);
					}
				}
			}
		});
	}

	private static void vInitData(final boolean isShowProgress) {
		if (isShowProgress) {
			pbLoading.setVisibility(View.VISIBLE);
		}
		isLoading = true;
		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);

		final int request = ++countRequest;
		new Thread(new Runnable() {
			public void run() {
				// This is a blocking network call off the UI thread, and its result may be null.
				final JSONObject jsonObject = Message.listGet(mActivity,
						KEY.typeNew, currentPage);

				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							// A stale answer only hides the progress bar it showed; isLoading and
							// the refresh spinner are left to the newest load.
							if (isShowProgress) pbLoading.setVisibility(View.GONE);
							return;
						}
						try {

							if (jsonObject != null
									&& Integer.parseInt(jsonObject
											.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								// Only a first-page load builds a new adapter; later pages add
								// their rows to the existing one.
								if (!isLoadMore) {
									messageListAdapter = new MessageListAdapter(
											mActivity, fragmentManager);
								}

								final JSONArray jsonArray = jsonObject
										.getJSONArray(KEY.messages_lists);
								for (int i = 0; i < jsonArray.length(); i++) {
									final JSONObject json = jsonArray
											.getJSONObject(i);
									// user
									final String userId = json
											.getString(KEY.userId);
									final String userAccount = json
											.getString(KEY.userAccount);
									final String userName = json
											.getString(KEY.userName);
									final String userCover = json
											.getString(KEY.userCover);
									final String userAvatar = json
											.getString(KEY.userAvatar);
									// message list
									final String msgListId = json
											.getString(KEY.msgListId);
									final String msgListMsgType = json
											.getString(KEY.msgListMsgType);
									final String msgListMsgBody = json
											.getString(KEY.msgListMsgBody);
									final String msgListMsgTime = json
											.getString(KEY.msgListMsgTime);
									final int msgListMsgStatus = Integer
											.parseInt(json
													.getString(KEY.msgListMsgStatus));

									messageListAdapter
											.add(new MessageListItem(userId,
													userAccount, userName,
													userCover, userAvatar,
													msgListId, msgListMsgType,
													msgListMsgBody,
													msgListMsgTime,
													msgListMsgStatus));
								}

								messageListAdapter.notifyDataSetChanged();
								// add adapter
								if (!isLoadMore) {
									// The adapter is attached only on a first-page load, and
									// appended pages appear through notifyDataSetChanged.
									lvData.setAdapter(messageListAdapter);
								}

								// The footer is added only while fewer than two footers are
								// present, so repeated successful pages do not stack it.
								if (lvDataNormal.getFooterViewsCount() < 2) {
									lvDataNormal.addFooterView(footerView);
								}
							} else {
								// On a null or unsuccessful answer the footer is removed and
								// paging stops.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}

							// When the whole result fits on one page there is nothing more to
							// load, so no footer is needed. For example, a total of 8 with perpage
							// 20 removes it.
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
								// A total of zero clears the list and shows the empty text
								// instead.
								lvData.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}

							if (jsonObject == null) {
								// A null answer means no reply arrived, so the reload button is
								// offered.
								btReload.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A malformed answer offers reload too, and then falls through to end
							// the load as usual.
							btReload.setVisibility(View.VISIBLE);
						}

						if (isShowProgress) {
							pbLoading.setVisibility(View.GONE);
						}
						// These steps run for every current answer: they stop the pull spinner and
						// reopen scroll loading.
						lvData.onRefreshComplete();
						isLoading = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Resets paging so the next load fetches a fresh first page; the views must already exist.
	 */
	public static void vInitDataFirst(boolean isShowProgress) {
		isLoadMore = false;
		isCanLoadMore = true;
		currentPage = 1;

		vInitData(isShowProgress);
	}

	@Override
	public void onClick(View v) {
		AnimationController.vAnimationClick(v);
		switch (v.getId()) {
			case R.id.btReload:
				// Reloads from page 1 with the progress bar when online, or shows a no-internet
				// toast otherwise.
				if (NetworkUtils.isInternetConnected(mActivity)) {
					vInitDataFirst(true);
				} else {
					ToastController.vToastNoInternet(mActivity);
				}
				break;

		}
	}
}
