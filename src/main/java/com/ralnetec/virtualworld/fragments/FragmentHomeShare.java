/*
 * Shows a paged, pull-to-refresh feed of shares under one of five tabs (suggest, following,
 * nearby, my, search), with a pop-out menu that opens dialogs or activities for posting a status,
 * thread, photo, camera shot or audio. Most fields are static, so the static tab loaders and
 * vRefresh can be called from other classes, but they only work after onAttach and onCreateView
 * have set mActivity, fragmentManager and the views. Each tab loader resets paging to page 1 and
 * calls vInitData, which fetches one page with Share.get on a background thread and applies the
 * JSON on the UI thread. Scrolling to the end of the list bumps currentPage and calls vInitData in
 * append mode. countRequest tags each load so that only the latest answer changes the list, and a
 * null or unparseable answer is retried up to three times before the reload button appears.
 */
package com.ralnetec.virtualworld.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.ActivityMain;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.ShareAdapter;
import com.ralnetec.virtualworld.adapters.items.ShareItem;
import com.ralnetec.virtualworld.audiorecorder.ActivityRecordAudio;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.dialogs.DialogShareAudio;
import com.ralnetec.virtualworld.dialogs.DialogSharePhoto;
import com.ralnetec.virtualworld.dialogs.DialogSharePhotoGif;
import com.ralnetec.virtualworld.dialogs.DialogShareStatus;
import com.ralnetec.virtualworld.dialogs.DialogShareThread;
import com.ralnetec.virtualworld.gallery.SelectPhotoActivity;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.services.ShareService;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.KeyboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for its own clicks: onClick dispatches by view id for the reload, filter, search and
 * post buttons that vInitUI registers.
 */
public class FragmentHomeShare extends Fragment implements View.OnClickListener {

    // lv
    static PullToRefreshListView lvHome;
    /**
     * Inner ListView of lvHome. Headers, footers and the scroll listener attach here, while the
     * adapter and the refresh indicator go through lvHome.
     */
    static ListView lvHomeNormal;
    /**
     * Inflated once in vInitUI. It is added after a successful page, but only while the list holds
     * fewer than two footers, and it is removed once no further page is expected.
     */
    static View footerView;
    // paging
    static int currentPage = 1;
    /**
     * When true, the next answer's items are appended to the existing shareAdapter. When false, a
     * new adapter replaces the list.
     */
    static boolean isLoadMore = false;
    /**
     * Starts true so that scrolling before the first answer cannot start a page load. vInitData
     * sets it at the start of each load, and the latest load clears it when it ends.
     */
    static boolean isLoading = true;
    /**
     * Cleared when an answer is not a success. Only a tab loader, the reload button or a
     * null-answer retry sets it again.
     */
    static boolean isCanLoadMore = true;
    static int countRequest = 0; // numbers each load; only the latest one's answer is shown
    /**
     * Set by each vInitData call. The refresh listener and the scroll loader reuse it to reload or
     * extend the tab that is showing.
     */
    private static String currentType = KEY.typeSuggest;
    // reload
    static Button btReload;
    /**
     * Hidden at the start of each load and shown when the answer reports a total of 0.
     */
    static TextView tvEmpty;
    /**
     * Automatic retries made for the current load, capped at 3. It goes back to 0 when a load
     * reaches its end.
     */
    static int countRetry = 0;
    // frm manager
    static FragmentManager fragmentManager;
    /**
     * Set in onAttach and used by every static method for context and the UI thread, so none of
     * them may run before the first attach.
     */
    static Activity mActivity;
    // posts
    private static ImageButton ibPosts;
    private ImageButton ibPostsStatus;
    private ImageButton ibPostsThread;
    private ImageButton ibPostsPhoto;
    private ImageButton ibPostsCamera;
    private ImageButton ibPostsAudio;
    /**
     * Its visibility is the open or closed state of the post menu: vPosts reads it to decide which
     * way to toggle.
     */
    private RelativeLayout layoutPosts;
    // title filter
    private static TextView tvTitle;

    public static Fragment newInstance() {
        return new FragmentHomeShare();
    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super.onAttach so the static loaders have a context as early as possible.
        mActivity = activity;
        super.onAttach(activity);
    }

    /**
     * Set true after the first onCreateView. The shown code never clears it.
     */
    public static boolean isInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The manager and all views must exist before vInitFirst, because the tab loaders use
        // tvTitle, rlSearch, tvEmpty and the list.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Inflated with a null parent, so the root's layout parameters from the XML are not
        // applied against the container.
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_home_share, null);
        vInitUI(vg);
        vInitListener(vg);
        // The first load shows the loading overlay. Refreshes pass false and rely on the
        // pull-to-refresh indicator instead.
        vInitFirst(true);
        isInited = true;
        return vg;
    }

    /**
     * Loads the saved share tab only when RecentTab reports main tab 0; otherwise nothing is
     * loaded here. A saved share tab that matches none of the four named constants falls through
     * to the search tab. For example, a saved recentTabShareNearby leads to vInitTabNearby, which
     * saves the same tab again.
     */
    public static void vInitFirst(boolean isShowProgress) {
        if (RecentTab.getRecentTabMain(mActivity) == 0) {
            if (RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareSuggest) {
                vInitTabSuggest(isShowProgress);
            } else if (RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareFollowing) {
                vInitTabFollowing(isShowProgress);
            } else if (RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareNearby) {
                vInitTabNearby(isShowProgress);
            } else if (RecentTab.getRecentTabShare(mActivity) == RecentTab.recentTabShareMy) {
                vInitTabMy(isShowProgress);
            } else {
                vInitTabSearch(isShowProgress);
            }
        }
    }

    /**
     * search
     */
    private static RelativeLayout rlSearch;
    /**
     * Its text is sent with every Share.get request, whichever tab is showing.
     */
    static EditText etSearch;
    private static ImageButton ibSearch;

    /**
     * Finds the list, reload button, empty text and post buttons, and builds the header that holds
     * the filter button, title and search bar. All of this must exist before any load, because
     * vInitData and the tab loaders touch these views directly.
     */
    private void vInitUI(ViewGroup vg) {
        lvHome = (PullToRefreshListView) vg.findViewById(R.id.lvHome);
        lvHomeNormal = lvHome.getRefreshableView();
        lvHomeNormal.setFastScrollEnabled(true);
        btReload = (Button) vg.findViewById(R.id.btReload);
        tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
        // footer
        footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load_post, null);
        // slide posts
        layoutPosts = (RelativeLayout) vg.findViewById(R.id.layoutPosts);
        ibPosts = (ImageButton) vg.findViewById(R.id.ibPosts);
        ibPostsStatus = (ImageButton) vg.findViewById(R.id.ibPostsStatus);
        ibPostsThread = (ImageButton) vg.findViewById(R.id.ibPostsThread);
        ibPostsPhoto = (ImageButton) vg.findViewById(R.id.ibPostsPhoto);
        ibPostsCamera = (ImageButton) vg.findViewById(R.id.ibPostsCamera);
        ibPostsAudio = (ImageButton) vg.findViewById(R.id.ibPostsAudio);
        // listener
        btReload.setOnClickListener(this);
        layoutPosts.setOnClickListener(this);
        ibPosts.setOnClickListener(this);
        ibPostsStatus.setOnClickListener(this);
        ibPostsThread.setOnClickListener(this);
        ibPostsPhoto.setOnClickListener(this);
        ibPostsCamera.setOnClickListener(this);
        ibPostsAudio.setOnClickListener(this);
        // header
        View vHeader = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment, null);
        vHeader.findViewById(R.id.btFilter).setOnClickListener(this);
        tvTitle = (TextView) vHeader.findViewById(R.id.tvTitle);
        // The header goes onto the inner list before any adapter is set, which older ListView
        // versions require for addHeaderView.
        lvHomeNormal.addHeaderView(vHeader);
        // Starts with no adapter, so only the header shows until the first successful page creates
        // shareAdapter.
        lvHome.setAdapter(null);
        // search
        rlSearch = (RelativeLayout) vHeader.findViewById(R.id.rlSearch);
        etSearch = (EditText) vHeader.findViewById(R.id.etSearch);
        ibSearch = (ImageButton) vHeader.findViewById(R.id.ibSearch);
        ibSearch.setOnClickListener(this);
    }

    /**
     * Wires the two ways a load starts besides tab changes: pulling down to refresh, and scrolling
     * to the last row to fetch the next page.
     */
    private void vInitListener(ViewGroup vg) {
        lvHome.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Formats the current time as an abbreviated date and time string for the
                // indicator's last-updated label.
                String label = DateUtils.formatDateTime(mActivity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                // Update the LastUpdatedLabel
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // Pull-to-refresh restarts the tab that is showing from page 1. The vInitTab
                // methods also reset the paging state.
                if (currentType == KEY.typeSuggest) {
                    vInitTabSuggest(false);
                } else if (currentType == KEY.typeFollowing) {
                    vInitTabFollowing(false);
                } else if (currentType == KEY.typeNearby) {
                    vInitTabNearby(false);
                } else if (currentType == KEY.typeMy) {
                    vInitTabMy(false);
                } else if (currentType == KEY.typeSearch) {
                    vInitTabSearch(false);
                }
            }
        });
        // Runs on every scroll event. It both triggers paging and hides or shows the post button.
        lvHomeNormal.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // check scroll down
                if ((firstVisibleItem + visibleItemCount == totalItemCount)
                        & (visibleItemCount != totalItemCount)) {
                    // Reached when the last row is visible and the list is longer than the screen.
                    // For example, 20 rows with 8 visible from row 12 give 12 + 8 = 20 and 8 !=
                    // 20, so a page may load; 5 rows all visible give 0 + 5 = 5 but 5 == 5, so
                    // nothing happens. A page is requested only when no load is running, paging is
                    // still allowed and there is a connection.
                    if (!isLoading && isCanLoadMore
                            && NetworkUtils.isInternetConnected(mActivity)) {
                        // Set before the page bump so the answer is appended. vInitData sets
                        // isLoading to true at once, so further scroll events at the end do not
                        // start a second request for the same page.
                        isLoadMore = true;
                        // Bumped before vInitData because the background thread reads currentPage
                        // when it runs.
                        currentPage++;
                        vInitData(currentType, false);
                    }
                    // hide post
                    ibPosts.startAnimation(
                            AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_out));
                    ibPosts.setVisibility(View.GONE);
                } else {
                    // show post
                    if (ibPosts.getVisibility() == View.GONE) {
                        ibPosts.setVisibility(View.VISIBLE);
                        ibPosts.startAnimation(
                                AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_in));
                    }
                }
            }
        });
    }

    /**
     * Fetches page currentPage of the given type and applies it on the UI thread. Each call takes
     * a new request number from countRequest; when its answer arrives and a later call has taken a
     * newer number, the answer is dropped. On success the items fill a new adapter or, with
     * isLoadMore, the existing one. On a null answer or a JSONException it calls itself again, up
     * to three times, before showing the reload button.
     */
    static void vInitData(final String type, final boolean isShowProgress) {
        currentType = type;
        // The overlay opened here is closed by this same call when its answer arrives, whether it
        // ends normally, is dropped as superseded, or hands off to a retry, which opens its own.
        if (isShowProgress) {
            ActivityMain.vUILoadingOpen();
        }
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);

        // get shares
        final int request = ++countRequest;
        // Share.get runs off the UI thread. The page and search text are read when the thread
        // runs, not when vInitData is called.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // Returns the parsed JSON answer; a null result is handled by the retry path
                // below.
                final JSONObject jsonObject = Share.get(mActivity, type,
                        etSearch.getText().toString(), currentPage);
                // update view
                mActivity.runOnUiThread(new Runnable() {
                    // All list and view changes happen here on the UI thread, in the order the
                    // answers arrive.
                    public void run() {
                        // A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
                        if (request != countRequest) {
                            // A dropped answer closes only the overlay it opened. isLoading,
                            // countRetry and the refresh indicator are left for the newer load to
                            // finish.
                            if (isShowProgress) ActivityMain.vUILoadingClose();
                            return;
                        }
                        // getString and getJSONArray throw JSONException on a missing key, which
                        // goes to the retry path in the catch block.
                        try {
                            // Success means the result tag parses to queryResultSuccess.
                            if (jsonObject != null && Integer.parseInt(jsonObject
                                    .getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                // success
                                JSONArray jsonArray = jsonObject.getJSONArray(KEY.shares);
                                // A fresh load builds a new adapter, which the list receives only
                                // after the loop. A load-more keeps appending to the adapter
                                // already on the list.
                                if (!isLoadMore) {
                                    shareAdapter = new ShareAdapter(mActivity, fragmentManager);
                                }
                                // Every key is read with getString, so one share without any of
                                // these fields ends the loop with a JSONException.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    String shareId = jo.getString(KEY.shareId);
                                    String shareType = jo.getString(KEY.shareType);
                                    String userId = jo.getString(KEY.userId);
                                    String userAccount = jo.getString(KEY.userAccount);
                                    String userName = jo.getString(KEY.userName);
                                    String userCover = jo.getString(KEY.userCover);
                                    String userAvatar = jo.getString(KEY.userAvatar);
                                    String shareText = jo.getString(KEY.shareText);
                                    String shareURL = jo.getString(KEY.shareURL);
                                    int shareCountThank = Integer
                                            .parseInt(jo.getString(KEY.shareCountThank));
                                    int shareCountComment = Integer
                                            .parseInt(jo.getString(KEY.shareCountComment));
                                    boolean shareThanked = false;
                                    // Only the value 1 counts as thanked. Any other number, such
                                    // as 0 or 2, leaves it false.
                                    if (Integer.parseInt(jo.getString(KEY.shareThanked)) == 1) {
                                        shareThanked = true;
                                    }
                                    String shareTime = jo.getString(KEY.shareTime);
                                    String shareDistance = jo.getString(KEY.shareDistance);
                                    String threadId = jo.getString(KEY.threadId);
                                    String threadTitle = jo.getString(KEY.threadTitle);
                                    String threadBody = jo.getString(KEY.threadBody);

                                    // add
                                    shareAdapter.add(new ShareItem(shareId, shareType, userId,
                                            userAccount, userName, userCover, userAvatar, shareText,
                                            shareURL, shareCountThank, shareCountComment,
                                            shareThanked, shareTime, shareDistance, threadId,
                                            threadTitle, threadBody));
                                }
                                shareAdapter.notifyDataSetChanged();
                                // Only a fresh adapter needs to be set. Appended pages reach the
                                // screen through notifyDataSetChanged on the adapter the list
                                // already holds.
                                if (!isLoadMore) {
                                    lvHome.setAdapter(shareAdapter);
                                }
                                if (lvHomeNormal.getFooterViewsCount() < 2) {
                                    lvHomeNormal.addFooterView(footerView);
                                }
                            } else {
                                // A non-success answer stops paging and drops the footer. The list
                                // keeps whatever it showed before.
                                lvHomeNormal.removeFooterView(footerView);
                                isLoadMore = false;
                                isCanLoadMore = false;
                            }
                            // A total no larger than one page means there is nothing more to show,
                            // so the footer goes even if it was just added. For example, total 15
                            // and perpage 20 remove it, while total 45 and perpage 20 keep it.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total"))
                                    <= Integer.parseInt(jsonObject.getString("perpage"))) {
                                lvHomeNormal.removeFooterView(footerView);
                            }
                            // no result
                            if (jsonObject != null
                                    && Integer.parseInt(jsonObject.getString("total")) == 0) {
                                // A total of 0 clears the list and shows the empty text.
                                lvHome.setAdapter(null);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                            // show reload
                            if (jsonObject == null) {
                                // retry
                                if (NetworkUtils.isInternetConnected(mActivity)
                                        && countRetry < 3) {
                                    countRetry++;
                                    // The same page again, added to the list if it was a later one
                                    isLoadMore = currentPage > 1;
                                    isCanLoadMore = true;
                                    // The retry takes a new request number, which makes it the
                                    // latest load. It always opens the overlay, even when the
                                    // first attempt came from a refresh.
                                    vInitData(type, true);
                                    return; // the retry's own answer ends this load
                                } else {
                                    // Offline, or out of retries: the reload button lets the user
                                    // start again from page 1.
                                    btReload.setVisibility(View.VISIBLE);
                                }
                                Log.i(FragmentHomeShare.class.getSimpleName(),
                                        "jsonObject is null, retry: " + Integer.toString(countRetry));
                            }
                        } catch (JSONException e) {
                            // retry
                            if (NetworkUtils.isInternetConnected(mActivity) && countRetry < 3) {
                                // Unlike the null-answer path, this retry leaves isLoadMore and
                                // isCanLoadMore as they were, so a failed later page is requested
                                // again in the same mode.
                                countRetry++;
                                vInitData(type, true);
                                return; // the retry's own answer ends this load
                            } else {
                                btReload.setVisibility(View.VISIBLE);
                            }
                            Log.i(FragmentHomeShare.class.getSimpleName(),
                                    "JSONException, retry: " + Integer.toString(countRetry));
                            e.printStackTrace();
                        }

                        // end load
                        if (isShowProgress) {
                            // Each call closes only the overlay it opened itself; retries pass
                            // true, so each attempt closes its own.
                            ActivityMain.vUILoadingClose();
                        }
                        // Ends the pull-to-refresh indicator after every completed load, including
                        // loads not started by a pull.
                        lvHome.onRefreshComplete();
                        countRetry = 0; // the load has ended: a later failure is retried again
                        // Cleared last, which allows scroll paging again only after the list
                        // reflects this answer.
                        isLoading = false;
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Toggles the post menu and uses layoutPosts visibility as the state. When opening, each
     * button is made visible before its animation starts. When closing, the animation starts and
     * the button is then set to GONE. One Animation object is shared by all five buttons, and the
     * main button's icon switches between open and close.
     */
    private void vPosts() {
        if (layoutPosts.getVisibility() == View.GONE) {
            layoutPosts.setVisibility(View.VISIBLE);
            Animation popIn = AnimationUtils.loadAnimation(mActivity, R.anim.slide_left_in);
            ibPostsStatus.setVisibility(View.VISIBLE);
            ibPostsStatus.startAnimation(popIn);
            ibPostsThread.setVisibility(View.VISIBLE);
            ibPostsThread.startAnimation(popIn);
            ibPostsPhoto.setVisibility(View.VISIBLE);
            ibPostsPhoto.startAnimation(popIn);
            ibPostsCamera.setVisibility(View.VISIBLE);
            ibPostsCamera.startAnimation(popIn);
            ibPostsAudio.setVisibility(View.VISIBLE);
            ibPostsAudio.startAnimation(popIn);
            ibPosts.setImageResource(R.drawable.ic_post_close);
        } else {
            layoutPosts.setVisibility(View.GONE);
            Animation popOut = AnimationUtils.loadAnimation(mActivity, R.anim.slide_right_out);
            ibPostsStatus.startAnimation(popOut);
            ibPostsStatus.setVisibility(View.GONE);
            ibPostsThread.startAnimation(popOut);
            ibPostsThread.setVisibility(View.GONE);
            ibPostsPhoto.startAnimation(popOut);
            ibPostsPhoto.setVisibility(View.GONE);
            ibPostsCamera.startAnimation(popOut);
            ibPostsCamera.setVisibility(View.GONE);
            ibPostsAudio.startAnimation(popOut);
            ibPostsAudio.setVisibility(View.GONE);
            ibPosts.setImageResource(R.drawable.ic_post_open);
        }
    }

    /**
     * Each tab loader sets the title and search bar, resets paging to a fresh first page, starts
     * the load and saves the tab so vInitFirst restores it next time. The tab is saved as soon as
     * the thread starts, whatever the answer.
     */
    public static void vInitTabSuggest(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterSuggest));
        rlSearch.setVisibility(View.GONE);
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeSuggest, isShowProgress);
        // save recent tab
        RecentTab.vSaveRecentTabShare(mActivity, RecentTab.recentTabShareSuggest);
    }

    /**
     * Same steps as vInitTabSuggest, for the following tab.
     */
    public static void vInitTabFollowing(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterFollowing));
        rlSearch.setVisibility(View.GONE);
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeFollowing, isShowProgress);
        // save recent tab
        RecentTab.vSaveRecentTabShare(mActivity, RecentTab.recentTabShareFollowing);
    }

    /**
     * Same steps as vInitTabSuggest, for the nearby tab.
     */
    public static void vInitTabNearby(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterNearby));
        rlSearch.setVisibility(View.GONE);
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeNearby, isShowProgress);
        // save recent tab
        RecentTab.vSaveRecentTabShare(mActivity, RecentTab.recentTabShareNearby);
    }

    /**
     * Same steps as vInitTabSuggest, for the user's own shares.
     */
    public static void vInitTabMy(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterMy));
        rlSearch.setVisibility(View.GONE);
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeMy, isShowProgress);
        // save recent tab
        RecentTab.vSaveRecentTabShare(mActivity, RecentTab.recentTabShareMy);
    }

    /**
     * The only tab that shows the search bar. The ibSearch button calls it only with non-empty
     * text, but vInitFirst and a refresh call it with whatever the field holds.
     */
    public static void vInitTabSearch(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterSearch));
        rlSearch.setVisibility(View.VISIBLE);
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeSearch, isShowProgress);
        // save recent tab
        RecentTab.vSaveRecentTabShare(mActivity, RecentTab.recentTabShareSearch);
    }

    /**
     * Replaced by each fresh first page and appended to by load-more. The list shows it only after
     * a successful fresh page.
     */
    public static ShareAdapter shareAdapter;

    /**
     * Needs lvHome, so it only works after onCreateView has run.
     */
    public static void vRefresh() {
        // setRefreshing triggers the refresh listener, which reloads the tab that is showing.
        lvHome.setRefreshing();
    }

    /**
     * Checked on every resume, for example when returning from the photo picker or the audio
     * recorder. Each dialog opens only when its enable flag was set and ShareService holds a file
     * path.
     */
    @Override
    public void onResume() {
        vDialogSharePhoto();
        vDialogShareAudio();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Resets paging like a tab loader but keeps the current tab, title and search bar,
            // does not save the recent tab, and shows the overlay.
            case R.id.btReload:
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    isLoadMore = false;
                    isCanLoadMore = true;
                    currentPage = 1;
                    vInitData(currentType, true);
                } else {
                    // no internet
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            // Stores the share filter list type through DialogFilter before showing it. The tag
            // check keeps repeated taps from stacking copies of the dialog.
            case R.id.btFilter:
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                        ConfigDialog.dialogFilter)) {
                    DialogFilter.vSaveListFilterType(mActivity,
                            DialogFilter.listFilterTypeShare);
                    DialogFilter dialog = new DialogFilter();
                    dialog.show(fragmentManager, ConfigDialog.dialogFilter);
                }
                break;
            case R.id.ibSearch:
                // check connect + data
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    // Empty text shakes the field instead of loading, so this path never searches
                    // with no text.
                    if (etSearch.getText().toString().length() > 0) {
                        KeyboardController.hide(mActivity);
                        vInitTabSearch(true);
                    } else {
                        etSearch.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.shake));
                    }
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            case R.id.layoutPosts:
                vPosts();
                break;
            case R.id.ibPosts:
                vPosts();
                break;
            // Every post action first calls vPosts, which closes the menu before acting.
            case R.id.ibPostsStatus:
                vPosts();
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                        ConfigDialog.dialogShareStatus)) {
                    DialogShareStatus dialog = new DialogShareStatus();
                    dialog.show(fragmentManager, ConfigDialog.dialogShareStatus);
                }
                break;
            case R.id.ibPostsThread:
                vPosts();
                // Uses this fragment's getFragmentManager() rather than the stored activity
                // manager, for both the tag check and show.
                if (!ConfigDialog.isDialogFragmentShowing(getFragmentManager(),
                        ConfigDialog.dialogShareThread)) {
                    DialogShareThread dialog = new DialogShareThread();
                    dialog.show(getFragmentManager(), ConfigDialog.dialogShareThread);
                }
                break;
            case R.id.ibPostsPhoto:
                vPosts();
                // check sdcard is ok
                if (Utils.isSDCardOK(FileUtils.folderMain)) {
                    vChoosePhoto();
                } else {
                    // sdcard is not ok
                    ToastController.vToastSDCardNotOK(mActivity);
                }
                break;
            case R.id.ibPostsCamera:
                vPosts();
                // check sdcard is ok
                if (Utils.isSDCardOK(FileUtils.folderMain)) {
                    // open camera
                    try {
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // Started from the activity with request code 1 and no output extra, so
                        // the result goes to the activity's onActivityResult, not to this
                        // fragment. ActivityNotFoundException means no app handles image capture.
                        getActivity().startActivityForResult(intent, 1);
                    } catch (ActivityNotFoundException anfe) {
                        // toast: not support
                        ToastController.vToastShort(mActivity,
                                getString(R.string.toastErrorNotSupportCamera));
                    }
                } else {
                    // sdcard is not ok
                    ToastController.vToastSDCardNotOK(mActivity);
                }
                break;
            case R.id.ibPostsAudio:
                vPosts();
                // start audio activity
                ActivityRecordAudio.vSaveAudioForType(mActivity,
                        ActivityRecordAudio.audioForTypeShare);
                mActivity.startActivity(new Intent(mActivity, ActivityRecordAudio.class));
                break;
            default:
                break;
        }
    }

    /**
     * Set by vChoosePhoto and reset by every vDialogSharePhoto call, whether or not a dialog
     * opens.
     */
    public static boolean isChoosePhoto = false;

    /**
     * Starts the picker without asking for a result. The later photo dialog depends on
     * ShareService.getFilePath and isEnableDialogSharePhoto, neither of which is set here.
     */
    public static void vChoosePhoto() {
        isChoosePhoto = true;
        mActivity.startActivity(new Intent(mActivity, SelectPhotoActivity.class));
    }

    /**
     * The photo dialog opens only while this is true. The shown code only clears it, once a dialog
     * is about to open.
     */
    public static boolean isEnableDialogSharePhoto = false;

    /**
     * Clears the enable flag before showing, so one resume opens at most one photo dialog. The GIF
     * dialog is chosen when FileUtils.getFileType returns exactly "gif" or "GIF"; any other value,
     * including other letter cases, gets DialogSharePhoto.
     */
    public static void vDialogSharePhoto() {
        // check have photo
        if (ShareService.getFilePath(mActivity).length() > 0
                && isEnableDialogSharePhoto) {
            isEnableDialogSharePhoto = false;
            // open gif dialog
            if (FileUtils.getFileType(ShareService.getFilePath(mActivity)).equals("gif")
                    || FileUtils.getFileType(ShareService.getFilePath(mActivity)).equals("GIF")) {
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                        ConfigDialog.dialogSharePhotoGif)) {
                    DialogSharePhotoGif dialog = new DialogSharePhotoGif();
                    dialog.show(fragmentManager, ConfigDialog.dialogSharePhotoGif);
                }
            } else {
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                        ConfigDialog.dialogSharePhoto)) {
                    DialogSharePhoto dialog = new DialogSharePhoto();
                    dialog.show(fragmentManager, ConfigDialog.dialogSharePhoto);
                }
            }
        }
        // reset
        isChoosePhoto = false;
    }

    /**
     * The audio dialog opens only while this is true. vDialogShareAudio clears it before showing.
     */
    public static boolean isEnableDialogShareAudio = false;

    /**
     * Same pattern as the photo dialog on the same ShareService path, but the path is tested with
     * TextUtils.isStringNull instead of its length. Only the enable flags decide which dialog
     * opens.
     */
    private void vDialogShareAudio() {
        // check have audio
        if (!TextUtils.isStringNull(ShareService.getFilePath(mActivity))
                && isEnableDialogShareAudio) {
            isEnableDialogShareAudio = false;
            if (!ConfigDialog.isDialogFragmentShowing(fragmentManager,
                    ConfigDialog.dialogShareAudio)) {
                DialogShareAudio dialog = new DialogShareAudio();
                dialog.show(fragmentManager, ConfigDialog.dialogShareAudio);
            }
        }
    }
}
