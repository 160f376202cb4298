/*
 * Shows the message threads that Message.listGet returns for KEY.typeAll in a pull-to-refresh
 * list, one page at a time. Each load fetches its page on a background thread, then parses the
 * JSON on the UI thread into MessageListItem rows of a MessageListAdapter. All state sits in
 * static fields, so every instance and every caller of the public static methods share one page
 * counter, one adapter and one set of views. vInitDataFirst restarts at page 1, and scrolling to
 * the bottom appends the next page. onAttach and vInitUI must run before any load, because loads
 * use the stored activity and views.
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

public class FragmentMessageListAll extends Fragment implements View.OnClickListener {
	/**
	 * Static, so these views point at the last inflated layout; loads started from other code
	 * update that layout.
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
	 * Starts true, so the scroll listener cannot ask for a page before the first load has
	 * finished.
	 */
	static boolean isLoading = true;
	/**
	 * Cleared when a page fails or comes back null, and set again only by vInitDataFirst.
	 */
	static boolean isCanLoadMore = true;
	static int countRequest = 0; // numbers each load; only the latest one's answer is shown
	public static boolean isInited = false;

	/** Factory method */
	public static Fragment newInstance() {
		return new FragmentMessageListAll();
	}

	@Override
	public void onAttach(Activity activity) {
		// Kept before super.onAttach because every load and listener reads the activity from this
		// field.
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
		// Loads page 1 at once only when this is the saved tab. Otherwise the list stays empty
		// until vInitFirst or vInitDataFirst is called again.
		vInitFirst(true);

		isInited = true;

		return root;
	}

	public static void vInitFirst(boolean isShowProgress) {
		// Compares the tab saved in RecentTab with the value for the all list.
		if (RecentTab.getRecentTabMessageList(mActivity) == RecentTab.recentTabMessageListAll) {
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

		// Inflated once. The same footer view is then added and removed as paging allows.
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

				// Writes the current date and time, abbreviated, as the pull header's last-updated
				// label.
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
				// True only at the bottom of a list longer than the screen. For example, first 5 +
				// visible 10 == total 15 and 10 != 15 gives true. With 8 of 8 rows visible, 0 + 8
				// == 8 but 8 == 8 gives false.
				boolean isLoadMoreItem = (firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount);

				if (isLoadMoreItem) {
					if (isLoading == false && isCanLoadMore) {
						if (NetworkUtils.isInternetConnected(mActivity)) {
							isLoadMore = true;
							// The page number goes up before the request, so page 2 is fetched
							// after page 1.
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

		// Set before the thread starts, so further scroll events cannot start a second page while
		// this one runs.
		isLoading = true;

		tvEmpty.setVisibility(View.GONE);
		btReload.setVisibility(View.GONE);

		// Pre-increment, so a count of 3 gives this load the number 4 and makes it the latest.
		final int request = ++countRequest;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final JSONObject jsonObject = Message.listGet(mActivity, KEY.typeAll, currentPage);
				
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
						if (request != countRequest) {
							// Leaves isLoading alone, because the newer load set it and will clear
							// it.
							if (isShowProgress) pbLoading.setVisibility(View.GONE);
							return;
						}
						try {
							if (jsonObject != null
									&& Integer
											.parseInt(jsonObject
													.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
								// A page-1 load starts a new adapter. A load-more adds to the
								// adapter already shown.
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
									// The status arrives as a string and is stored as an int.
									int msgListMsgStatus = Integer.parseInt(json.getString(KEY.msgListMsgStatus));
									
									messageListAdapter.add(new MessageListItem(userId, userAccount, userName, userCover, userAvatar,
											msgListId, msgListMsgType, msgListMsgBody, msgListMsgTime, msgListMsgStatus));
								}

								messageListAdapter.notifyDataSetChanged();

								if (isLoadMore == false) {
									// Attaches the adapter only when it is new. A load-more relies
									// on the notify call above.
									lvData.setAdapter(messageListAdapter);
								}

								// Adds the loading footer only while fewer than two footers are
								// present, so later pages do not add it again.
								if (lvDataNormal.getFooterViewsCount() < 2) {
									lvDataNormal.addFooterView(footerView);
								}
							} else {
								// A null or unsuccessful answer ends paging. Scrolling will not
								// ask again until vInitDataFirst resets the flags.
								lvDataNormal.removeFooterView(footerView);
								isLoadMore = false;
								isCanLoadMore = false;
							}

							// A total that fits in one page, e.g. total 8 with perpage 10, removes
							// the footer.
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
								// A total of 0 clears the list and shows the empty text instead.
								lvData.setAdapter(null);
								tvEmpty.setVisibility(View.VISIBLE);
							}

							// result null => show btReload
							if (jsonObject == null) {
								btReload.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							// A missing key or a wrong shape in the JSON offers the reload button.
							btReload.setVisibility(View.VISIBLE);
						}

						if (isShowProgress)
							pbLoading.setVisibility(View.GONE);

						// Runs after every handled answer, so the pull header always stops
						// spinning and paging can resume.
						lvData.onRefreshComplete();
						isLoading = false;
					}
				});
			}
		}).start();
	}

	public static void vInitDataFirst(boolean isShowProgress) {
		// Resets paging to page 1 and re-enables load-more. Pull-to-refresh, the reload button and
		// vInitFirst all start here.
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
			// Reloads only when the network is up; otherwise it shows the no-internet toast.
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
