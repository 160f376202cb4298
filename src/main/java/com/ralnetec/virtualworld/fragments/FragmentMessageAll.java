/*
 * Shows a paged list of "all" message threads, fetched from the server off the UI thread and
 * appended as the user scrolls or pulls to refresh. Every view and paging flag is static, so the
 * public static vInitDataFirst restarts loading at page 1 using the views built by the latest
 * onCreateView, and it needs the activity and fragment manager stored in onAttach. vInitData
 * fetches one page on a worker thread, then on the UI thread either builds a new adapter or
 * appends to the current one, and sets the footer, empty text, reload button and progress bar.
 */
package com.ralnetec.virtualworld.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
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

public class FragmentMessageAll extends Fragment implements OnClickListener {
	/**
	 * Becomes true only after onCreateView has built the views that the static loaders touch.
	 */
	public static boolean isInited = false;

	// Interface
	public static PullToRefreshListView lvData;
	public static MessageListAdapter messageListAdapter;
	static Activity mActivity;
	static ListView lvDataNormal;
	static View footerView;
	static ProgressBar pbLoading;
	static Button btReload;
	static TextView tvEmpty;

	// Fragment
	static FragmentManager fragmentManager;

	// Data
	static int currentPage = 1;
	/**
	 * True while a fetched page should be appended to the current adapter instead of starting a
	 * new one.
	 */
	static boolean isLoadMore = false;
	/**
	 * Starting true keeps the scroll listener from requesting pages until a load has finished.
	 */
	static boolean isLoading = true;
	/**
	 * Cleared by any non-success answer, which stops scroll paging until vInitDataFirst sets it
	 * again.
	 */
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown

	public static Fragment newInstance() {
		return new FragmentMessageAll();
	}

	@Override
	public void onAttach(Activity activity) {
		mActivity = activity;
		fragmentManager = getFragmentManager();
		super.onAttach(mActivity);
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = (ViewGroup) inflater.inflate(R.layout.fragment_list, container, false);

		vInitUI(v);
		vInitListener();

		isInited = true;
		return v;
	}

	@SuppressLint("InflateParams")
	private void vInitUI(View v) {
		lvData = (PullToRefreshListView) v.findViewById(R.id.lvData);
		lvDataNormal = lvData.getRefreshableView();
		lvDataNormal.setFastScrollEnabled(true);
		// The header margin counts in the scroll listener's totalItemCount along with the rows.
		lvDataNormal.addHeaderView(mActivity.getLayoutInflater().inflate(R.layout.ui_margin, null));

		btReload = (Button) v.findViewById(R.id.btReload);
		tvEmpty = (TextView) v.findViewById(R.id.tvEmpty);
		pbLoading = (ProgressBar) v.findViewById(R.id.pbLoading);
		// Inflated once and reused; vInitData adds and removes this same footer as pages arrive.
		footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load, null);

		btReload.setOnClickListener(this);
	}

	private void vInitListener() {
		lvData.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// A pull reloads page 1 without the progress bar; vInitData ends the pull
				// indicator with onRefreshComplete.
				vInitDataFirst(false);
			}
		});

		lvDataNormal.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Reached the end of a list that does not fit on one screen
				boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount);
				// Example: first 5, visible 10, total 15 gives 15 == 15 and 10 != 15, so page 2 is
				// fetched; currentPage is bumped first because vInitData reads it.
				if (loadMore && !isLoading && isCanLoadMore && NetworkUtils.isInternetConnected(mActivity)) {
					isLoadMore = true;
					currentPage++;
					vInitData(false);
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

		// Each call takes a new number, which the UI-thread callback compares with countRequest to
		// drop answers overtaken by a later call.
		final int request = ++countRequest;
		new Thread(new Runnable() {
			public void run() {
				final JSONObject jsonObject = Message.listGet(mActivity, KEY.typeAll, currentPage);
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							// Only the progress bar is hidden here; adapter, footer and flags are
							// left to the newer request.
							if (isShowProgress) pbLoading.setVisibility(View.GONE);
							return;
						}
						try {
							// A missing result tag throws JSONException, which shows the reload
							// button.
							if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								if (!isLoadMore) {
									// A first-page load builds a fresh adapter, dropping earlier
									// items; load-more pages add to the existing one.
									messageListAdapter = new MessageListAdapter(mActivity, fragmentManager);
								}

								JSONArray jsonArray = jsonObject.getJSONArray(KEY.messages_lists);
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
									int msgListMsgStatus = Integer.parseInt(json.getString(KEY.msgListMsgStatus));

									messageListAdapter.add(new MessageListItem(userId, userAccount, userName, userCover, userAvatar, msgListId, msgListMsgType,
											msgListMsgBody, msgListMsgTime, msgListMsgStatus));
								}

								messageListAdapter.notifyDataSetChanged();
								if (!isLoadMore) {
									// Only a new adapter is attached; appended pages rely on
									// notifyDataSetChanged, which keeps the scroll position.
									lvData.setAdapter(messageListAdapter);
								}

								// Adds the shared footer only while the list holds fewer than two
								// footer views, so later pages do not stack it.
								if (lvDataNormal.getFooterViewsCount() < 2) {
									lvDataNormal.addFooterView(footerView);
								}
							} else {
								// A null or non-success answer ends paging until the next
								// vInitDataFirst.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}

							// When the total fits in one page (total 8, perpage 20) no further
							// page exists, so the footer is dropped.
							if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
								lvDataNormal.removeFooterView(footerView);
							}
							if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
								// A total of zero clears the list and shows the empty text in its
								// place.
								lvData.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}
							if (jsonObject == null) {
								btReload.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							btReload.setVisibility(View.VISIBLE);
						}

						if (isShowProgress) {
							pbLoading.setVisibility(View.GONE);
						}
						// Runs for every finished load, pull or not, and reopens scroll paging
						// through isLoading.
						lvData.onRefreshComplete();
						isLoading = false;
					}
				});
			}
		}).start();
	}

	/**
	 * Resets paging so a list that reached its end can page again after a refresh or reload.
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
			// Reload restarts at page 1 with the progress bar, or shows a no-internet toast when
			// offline.
			if (NetworkUtils.isInternetConnected(mActivity)) {
				vInitDataFirst(true);
			} else {
				ToastController.vToastNoInternet(mActivity);
			}
			break;
		}
	}
}
