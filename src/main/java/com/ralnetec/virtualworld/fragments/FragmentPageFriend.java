/*
 * Shows a paged, pull-to-refresh list of users, of the following type or the followers type, for
 * the user id that DialogPage reports. vInitTabFollowing and vInitTabFollowers set the header
 * title, reset paging to page 1, load their type and save it as the page's recent tab. Scrolling
 * to the bottom appends the next page of the same type, and refresh or reload fetches it again.
 * All views and paging state are static, so the static methods act on the instance that last
 * attached, once its views exist. A failed load shows a reload button and is not retried.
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
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.UserAdapter;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.User;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPageFriend extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and read by the static loaders and the adapters they create.
     */
    static Activity mActivity;
    static FragmentManager fragmentManager;

    static View footerView;
    static PullToRefreshListView lvData;
    static ListView lvDataNormal;
    static Button btReload;
    public static UserAdapter userAdapter;

    /**
     * Page that the next load requests: reset to 1 by the tab methods and reload, and incremented
     * before each load-more.
     */
    static int currentPage = 1;
    static boolean isLoadMore = false;
    /**
     * Starts true so no load-more can begin before the first load has been applied.
     */
    static boolean isLoading = true;
    /**
     * Cleared by a failed or unsuccessful answer, and set again by a tab change or reload.
     */
    static boolean isCanLoadMore = true;
    static int countRequest = 0; // numbers each load; only the latest one's answer is shown
    /**
     * Type of the list being shown. vInitData records it so that scrolling, refresh and reload
     * keep requesting the same type. Starts as following.
     */
    private static String currentType = KEY.typeFollowing;
    static TextView tvEmpty;

    /**
     * Static so that the static tab methods can retitle the header.
     */
    private static TextView tvTitle;

    /**
     * Becomes true only after the views that the static methods touch have been created.
     */
    public static boolean isInited = false;

    public static Fragment newInstance() {
        return new FragmentPageFriend();
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        fragmentManager = getFragmentManager();
        super.onAttach(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
        vInitUI(vg);
        vInitListener(vg);
        isInited = true;
        return vg;
    }

    private void vInitUI(ViewGroup vg) {
        lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
        lvDataNormal = lvData.getRefreshableView();
        lvDataNormal.setFastScrollEnabled(true);
        btReload = (Button) vg.findViewById(R.id.btReload);
        tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);

        // footer
        footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load, null);
        // header
        View header = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
        // The header is added before any adapter is set, which older ListView versions require;
        // the null adapter is replaced when a page arrives.
        lvDataNormal.addHeaderView(header);
        lvData.setAdapter(null);
        tvTitle = (TextView) header.findViewById(R.id.tvTitle);

        // listener
        btReload.setOnClickListener(this);
        // The filter button in the header opens the tab chooser, and the reload button is also
        // handled in onClick.
        header.findViewById(R.id.btFilter).setOnClickListener(this);
    }

    private void vInitListener(ViewGroup vg) {

        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A refresh re-enters the tab that currentType names, which also retitles the
                // header and saves the recent tab again.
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
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True at the bottom of a list longer than the screen. Example: first 5, visible
                // 10, total 15 triggers; visible 3, total 3 does not.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount)) {
                    if (!isLoading && isCanLoadMore) {
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            isLoadMore = true;
                            currentPage++;
                            // The next page is requested for currentType, so appended rows match
                            // the list already shown.
                            vInitData(currentType, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * init data
     */
    private static void vInitData(final String type,
                                 final boolean isShowProgress) {
        // Loads currentPage of the given type on a new thread and applies it on the UI thread,
        // replacing or appending according to isLoadMore, which callers set first. When
        // isShowProgress is true, a loading dialog is opened here and closed when the load ends.
        if (isShowProgress) {
            DialogPage.vUILoadingOpen();
        }

        // Recorded before the fetch, so a load-more started during it asks for this type.
        currentType = type;
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);

        // Example: a load-more takes number 7, then a tab switch takes 8. The answer for 7 no
        // longer matches when it arrives, so rows of the old type are never appended to the new
        // list.
        final int request = ++countRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = User.getPageFriend(
                        mActivity,
                        DialogPage.getUserId(mActivity),
                        type,
                        currentPage);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
                        if (request != countRequest) {
                            // A dropped answer closes only the dialog it opened, and leaves
                            // isLoading and the refresh indicator to the newer load.
                            if (isShowProgress) DialogPage.vUILoadingClose();
                            return;
                        }
                        try {
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                JSONArray jsonArray = jsonObject.getJSONArray(KEY.users);

                                // A fresh load starts a new adapter; a load-more adds to the one
                                // already shown.
                                if (!isLoadMore) {
                                    userAdapter = new UserAdapter(mActivity, fragmentManager);
                                }

                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String userId = json.getString(KEY.userId);
                                    String userAccount = json.getString(KEY.userAccount);
                                    String userName = json.getString(KEY.userName);
                                    String userCover = json.getString(KEY.userCover);
                                    String userAvatar = json.getString(KEY.userAvatar);
                                    // Gender arrives as a string and is parsed to an int for the
                                    // item below; a missing key throws JSONException.
                                    String userGender = json.getString(KEY.userGender);
                                    String userDistance = json.getString(KEY.userDistance);

                                    userAdapter.add(new UserItem(
                                            userId,
                                            userAccount,
                                            userName,
                                            userCover,
                                            userAvatar,
                                            Integer.parseInt(userGender),
                                            userDistance));
                                }

                                userAdapter.notifyDataSetChanged();

                                // adapter
                                if (!isLoadMore) {
                                    // Only a fresh load attaches the adapter, because setting it
                                    // again would return the list to the top.
                                    lvData.setAdapter(userAdapter);
                                }

                                // The loading footer is added only while fewer than two footers
                                // are attached, so later pages do not add it again.
                                if (lvDataNormal.getFooterViewsCount() < 2) {
                                    lvDataNormal.addFooterView(footerView);
                                }
                            } else {
                                // A failed or unsuccessful answer removes the footer and ends
                                // load-more for this type.
                                lvDataNormal.removeFooterView(footerView);
                                isLoadMore = false;
                                isCanLoadMore = false;
                            }

                            // When every row fits in one page the footer is removed, for example
                            // total 8 with perpage 10.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
                                lvDataNormal.removeFooterView(footerView);
                            }

                            // An empty result detaches the adapter and shows the empty text.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
                                lvData.setAdapter(null);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                            // A null answer only offers the reload button; nothing is retried
                            // automatically.
                            if (jsonObject == null) {
                                btReload.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A malformed answer also offers reload; rows added before the failure
                            // stay in the adapter.
                            btReload.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }

                        if (isShowProgress) {
                            DialogPage.vUILoadingClose();
                        }
                        lvData.onRefreshComplete();
                        // Only from here can the scroll listener start the next page.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * set: following
     */
    public static void vInitTabFollowing(boolean isShowProgress) {
        // Retitles the header, resets to page 1 with load-more enabled, loads the following list,
        // then saves it as the page's recent tab.
        tvTitle.setText(mActivity.getString(R.string.textviewFilterPageFollowing));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;

        vInitData(KEY.typeFollowing, isShowProgress);

        RecentTab.vSaveRecentTabPageFriend(mActivity, RecentTab.recentTabPageFriendFollowing);
    }

    /**
     * set: followers
     */
    public static void vInitTabFollowers(boolean isShowProgress) {
        // Does the same as vInitTabFollowing, but for the followers type.
        tvTitle.setText(mActivity.getString(R.string.textviewFilterPageFollowers));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;

        vInitData(KEY.typeFollowers, isShowProgress);

        RecentTab.vSaveRecentTabPageFriend(mActivity, RecentTab.recentTabPageFriendFollowers);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btReload:
                // Reloads page 1 of the current type; offline, it shows a toast and the reload
                // button stays visible.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    btReload.setVisibility(View.GONE);
                    isLoadMore = false;
                    isCanLoadMore = true;
                    currentPage = 1;
                    vInitData(currentType, true);
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;

            case R.id.btFilter:
                // Opens the dialog only when none is already showing under the dialogFilter tag,
                // so repeated taps do not stack copies; the friend-page filter type is saved
                // before the dialog is shown.
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogFilter)) {
                    DialogFilter.vSaveListFilterType(mActivity, DialogFilter.listFilterTypePageFriend);
                    new DialogFilter().show(fragmentManager, ConfigDialog.dialogFilter);
                }
                break;
        }
    }
}
