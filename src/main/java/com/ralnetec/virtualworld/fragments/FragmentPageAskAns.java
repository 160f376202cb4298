/*
 * Shows a paged, pull-to-refresh list of questions and answers for the user id that DialogPage
 * reports. Each page is fetched on a worker thread and then applied on the UI thread. All views
 * and paging state are static, so the static loaders vInitNew and vInitData act on the instance
 * that last attached and built its views; onAttach and onCreateView must run before either is
 * called. A refresh or reload starts again at page 1 with a new adapter, while scrolling to the
 * bottom fetches the next page and appends it. A failed fetch is retried while online, then a
 * reload button is offered.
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
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.AskAnsAdapter;
import com.ralnetec.virtualworld.adapters.items.AskAnsItem;
import com.ralnetec.virtualworld.dialogs.DialogAsk;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPageAskAns extends Fragment implements View.OnClickListener {
    /**
     * Set in onAttach and read by the static loaders and the adapters they create, since static
     * methods have no instance of their own.
     */
    static Activity mActivity;
    static FragmentManager fragmentManager;

    static View footerView;
    static PullToRefreshListView lvData;
    static ListView lvDataNormal;
    static Button btReload;
    static TextView tvEmpty;
    public static AskAnsAdapter askAnsAdapter;

    /**
     * Page that the next load requests: 1 on a fresh load, and incremented by the scroll listener
     * before each load-more.
     */
    static int currentPage = 1;
    /**
     * True when the current load appends to the existing adapter instead of replacing it.
     */
    static boolean isLoadMore = false;
    /**
     * Starts true so the scroll listener cannot request a second page before the first load has
     * been applied; vInitData sets it again at the start of each load and clears it when the
     * answer is applied.
     */
    static boolean isLoading = true;
    /**
     * Cleared when a page comes back failed or unsuccessful, which stops load-more until a refresh
     * or reload sets it again.
     */
    static boolean isCanLoadMore = true;
    static int countRequest = 0; // numbers each load; only the latest one's answer is shown
    /**
     * Counts consecutive automatic retries of one load, and is reset to 0 once a load finishes
     * without retrying.
     */
    static int countRetry = 0;
    /**
     * Becomes true only after the views that the static loaders touch have been created.
     */
    public static boolean isInited = false;

    private TextView tvTitle;
    private Button btFilter;

    public static Fragment newInstance() {
        return new FragmentPageAskAns();
    }

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        fragmentManager = getFragmentManager();
        super.onAttach(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent view; the framework attaches the returned view.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
        vInitUI(vg);
        vInitListener();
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
        // The header is added while the list still has no adapter, which older ListView versions
        // require. The null adapter set here is replaced when the first page arrives.
        lvDataNormal.addHeaderView(header);
        lvData.setAdapter(null);
        tvTitle = (TextView) header.findViewById(R.id.tvTitle);
        btFilter = (Button) header.findViewById(R.id.btFilter);
        tvTitle.setText(getString(R.string.textviewPageAskAns));
        btFilter.setText(getString(R.string.buttonAsk));

        // listener
        btReload.setOnClickListener(this);
        btFilter.findViewById(R.id.btFilter).setOnClickListener(this);

        // The ask button is hidden when the signed-in user's id equals the id of the open page, so
        // it appears only on other users' pages.
        if (UserSigned.getUserId(mActivity).equals(DialogPage.getUserId(mActivity))) {
            btFilter.setVisibility(View.GONE);
        }

    }

    private void vInitListener() {

        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The pull-down header shows when the list was last refreshed, as an abbreviated
                // date and time.
                String label = DateUtils.formatDateTime(mActivity, System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Reloads page 1 without the progress dialog; the pull indicator stays until
                // vInitData calls onRefreshComplete.
                vInitNew(false);
            }
        });

        lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the last visible row is the last row and not every row fits on screen;
                // the counts include the header and footers. Example: first 5, visible 10, total
                // 15 is the bottom of a long list, while visible 3, total 3 never triggers.
                if ((firstVisibleItem + visibleItemCount == totalItemCount) & (visibleItemCount != totalItemCount)) {
                    // isLoading stops repeated onScroll calls from starting a second page while
                    // one is in flight; scrolling while offline does nothing.
                    if (!isLoading && isCanLoadMore) {
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            isLoadMore = true;
                            currentPage++;
                            vInitData(false);
                        }
                    }
                }
            }
        });
    }

    /**
     * init data
     */
    static void vInitData(final boolean isShowProgress) {
        // Fetches currentPage on a new thread and applies it on the UI thread, replacing the list
        // or appending to it according to isLoadMore; callers set currentPage and isLoadMore
        // beforehand. When isShowProgress is true, a loading dialog is opened here and closed when
        // the load ends.
        if (isShowProgress) {
            DialogPage.vUILoadingOpen();
        }

        // Set before the thread starts, so a scroll event during the fetch cannot start another
        // page.
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);

        // Example: a load-more takes number 4, then a pull refresh takes 5. When the answer for 4
        // arrives it no longer matches countRequest and is dropped.
        final int request = ++countRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = AskAns.get(
                        mActivity,
                        DialogPage.getUserId(mActivity),
                        currentPage);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
                        if (request != countRequest) {
                            // A dropped answer still closes the dialog it opened, but leaves
                            // isLoading and the refresh indicator to the newer load.
                            if (isShowProgress) DialogPage.vUILoadingClose();
                            return;
                        }
                        try {
                            // Any answer that is not a success result, null included, goes to the
                            // else branch, which ends load-more.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                JSONArray jsonArray = jsonObject.getJSONArray(KEY.askans);

                                // A fresh load starts a new adapter, which discards earlier pages;
                                // a load-more keeps adding to the adapter already shown.
                                if (!isLoadMore) {
                                    askAnsAdapter = new AskAnsAdapter(mActivity, fragmentManager);
                                }

                                // A missing key throws JSONException, which leads to the retry
                                // handling below; rows added before the failure stay in the
                                // adapter.
                                for(int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String userId = json.getString(KEY.userId);
                                    String userAccount = json.getString(KEY.userAccount);
                                    String userName = json.getString(KEY.userName);
                                    String userCover = json.getString(KEY.userCover);
                                    String userAvatar = json.getString(KEY.userAvatar);
                                    String aaId = json.getString(KEY.aaId);
                                    String aaQuestion = json.getString(KEY.aaQuestion);
                                    String aaAnswer = json.getString(KEY.aaAnswer);
                                    String aaTimeAsk = json.getString(KEY.aaTimeAsk);
                                    String aaTimeAnswer = json.getString(KEY.aaTimeAnswer);

                                    askAnsAdapter.add(new AskAnsItem(
                                            userId,
                                            userAccount,
                                            userName,
                                            userCover,
                                            userAvatar,
                                            aaId,
                                            aaQuestion,
                                            aaAnswer,
                                            aaTimeAsk,
                                            aaTimeAnswer));
                                }

                                askAnsAdapter.notifyDataSetChanged();

                                // adapter
                                if (!isLoadMore) {
                                    // Only a fresh load attaches the adapter. Appended pages
                                    // appear through notifyDataSetChanged, because setting the
                                    // adapter again would return the list to the top.
                                    lvData.setAdapter(askAnsAdapter);
                                }

                                // The loading footer is added only while fewer than two footers
                                // are attached, so later pages do not add it again.
                                if (lvDataNormal.getFooterViewsCount() < 2) {
                                    lvDataNormal.addFooterView(footerView);
                                }
                            } else {
                                // A failed or unsuccessful answer removes the footer and stops
                                // further load-more.
                                lvDataNormal.removeFooterView(footerView);
                                isLoadMore = false;
                                isCanLoadMore = false;
                            }

                            // When every row fits in one page the footer is removed, for example
                            // total 8 with perpage 10; total 25 with perpage 10 keeps it. A
                            // missing total or perpage throws JSONException.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
                                lvDataNormal.removeFooterView(footerView);
                            }

                            // An empty result detaches the adapter and shows the empty text in its
                            // place.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
                                lvData.setAdapter(null);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }

                            if (jsonObject == null) {
                                // retry up to 3 times while online, then offer manual reload
                                if (NetworkUtils.isInternetConnected(mActivity)
                                        && countRetry < 3) {
                                    // Example: the first null answer sets countRetry to 1 and
                                    // retries. Once the third retry also fails, countRetry is 3
                                    // and the check fails, so the reload button appears after at
                                    // most four requests.
                                    countRetry++;
                                    // The same page again, added to the list if it was a later one
                                    isLoadMore = currentPage > 1;
                                    // Load-more is enabled again because the else branch above
                                    // cleared it for the null answer.
                                    isCanLoadMore = true;
                                    vInitData(true);
                                    return; // the retry's own answer ends this load
                                } else {
                                    btReload.setVisibility(View.VISIBLE);
                                }
                                Log.i(FragmentPageAskAns.class.getSimpleName(), "jsonObject is null, retry: " + Integer.toString(countRetry));
                            }
                        } catch (JSONException e) {
                            // A malformed answer gets the same three retries, but isLoadMore and
                            // isCanLoadMore keep their current values.
                            if (NetworkUtils.isInternetConnected(mActivity)
                                    && countRetry < 3) {
                                countRetry++;
                                vInitData(true);
                                return; // the retry's own answer ends this load
                            } else {
                                btReload.setVisibility(View.VISIBLE);
                            }
                            Log.i(FragmentPageAskAns.class.getSimpleName(), "JSONException, retry: " + Integer.toString(countRetry));
                            e.printStackTrace();
                        }

                        if (isShowProgress) {
                            DialogPage.vUILoadingClose();
                        }
                        // Ends the pull-to-refresh animation whether or not a pull started the
                        // load.
                        lvData.onRefreshComplete();
                        countRetry = 0; // the load has ended: a later failure is retried again
                        // Only from here can the scroll listener start the next page.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    /**
     * set: init new
     */
    public static void vInitNew(boolean isShowProgress) {
        // Starts over at page 1 with a new adapter and load-more enabled; the pull refresh calls
        // it without a progress dialog.
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;

        vInitData(isShowProgress);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btReload:
                // Does the same as vInitNew(true), but only when online; offline it shows a toast
                // and the reload button stays visible.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    isLoadMore = false;
                    isCanLoadMore = true;
                    currentPage = 1;
                    vInitData(true);
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;

            case R.id.btFilter:
                DialogAsk.show(fragmentManager);
                break;
        }
    }
}
