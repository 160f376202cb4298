/*
 * Shows a user's home page: a header with that user's profile above a pull-to-refresh list of
 * their shares, filtered by type and loaded from the server one page at a time. All state lives in
 * static fields so the package's helper classes can reach it. A tab method or the reload button
 * resets paging and calls vInitData, which starts a LoadPageHomeTask thread; its
 * ShowPageHomeResult then builds or extends the adapter on the UI thread. Scrolling to the end
 * requests the next page, and a pull or a finished follow change reloads the current type from
 * page one. onAttach must run before onCreateView, since every step uses mActivity.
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
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.ShareAdapter;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogFilter;
import com.ralnetec.virtualworld.dialogs.DialogMessage;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.dialogs.DialogPhotoViewer;
import com.ralnetec.virtualworld.dialogs.DialogProfileEdit;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.settings.RecentPhoto;
import com.ralnetec.virtualworld.settings.RecentTab;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

public class FragmentPageHome extends Fragment
        implements View.OnClickListener {
    /**
     * Set in onAttach and read by every helper class, including from the worker threads of the
     * load and follow tasks.
     */
    static Activity mActivity;
    static FragmentManager mFragmentManager;
    public static ShareAdapter shareAdapter;

    static View footerView; //view load them thread

    static PullToRefreshListView lvData;
    static ListView lvDataNormal;
    static TextView tvEmpty;
    static Button btProfileLeft;
    static Button btReload;
    /**
     * 1-based page number sent with each request; tab switches and reload reset it to 1, and each
     * scroll to the end adds 1 before loading.
     */
    static int currentPage = 1;
    /**
     * True while the pending load is a next page, so the result appends to the current adapter
     * instead of building a new one.
     */
    static boolean isLoadMore = false;
    /**
     * True from vInitData until a result is shown, which blocks a second page request while one is
     * pending; it starts true, so scrolling cannot page before the first load ends.
     */
    static boolean isLoading = true;
    /**
     * Cleared when the server answers without success or not at all, which stops paging until a
     * tab, refresh or reload sets it again.
     */
    static boolean isCanLoadMore = true;
    static int countRequest = 0; // numbers each load; only the latest one's answer is shown
    /**
     * Type of the shown list; vInitData sets it, and the refresh listener and scroll paging reload
     * with it.
     */
    private static String currentType = KEY.typeAll;
    private static TextView tvTitle;
    /**
     * Set once onCreateView has built the views and started the first load.
     */
    public static boolean isInited = false;

    public static Fragment newInstance() {
        return new FragmentPageHome();
    }


    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mFragmentManager = getActivity().getSupportFragmentManager();
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.fragment_list, null);
        // vInitUI has to come first, since vInitListener attaches to lvData and vInitTabAll writes
        // tvTitle, both found there.
        vInitUI(vg);
        vInitListener(vg);
        // The first load is always the all-types list, with the progress dialog shown.
        vInitTabAll(true);
        isInited = true;
        return vg;
    }

    /**
     * Finds the list views, builds the loading footer, and adds a header filled with the profile
     * of the page's user as DialogPage reports it.
     */
    private void vInitUI(ViewGroup vg) {
        lvData = (PullToRefreshListView) vg.findViewById(R.id.lvData);
        lvDataNormal = lvData.getRefreshableView();
        lvDataNormal.setFastScrollEnabled(true);
        btReload = (Button) vg.findViewById(R.id.btReload);
        tvEmpty = (TextView) vg.findViewById(R.id.tvEmpty);
        footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load_post, null);
        btReload.setOnClickListener(this);

        //build header
        View vHeader = mActivity.getLayoutInflater().inflate(R.layout.ui_header_fragment_page_home, null);
        vHeader.findViewById(R.id.btFilter).setOnClickListener(this);
        PhotoLoader.loadPhotoCover(DialogPage.getUserCover(mActivity), (ImageView) vHeader.findViewById(R.id.ivProfileCover), mActivity);
        PhotoLoader.loadAvatarCircleProfile(DialogPage.getUserAvatar(mActivity), (ImageView) vHeader.findViewById(R.id.ivProfileAvatar), mActivity);
        TextView tvProfileName = (TextView) vHeader.findViewById(R.id.tvProfileName);
        tvProfileName.setText(DialogPage.getUserName(mActivity));
        TextView tvProfileAccount = (TextView) vHeader.findViewById(R.id.tvProfileAccount);
        tvProfileAccount.setText(DialogPage.getUserAccount(mActivity));
        //ui left right

        btProfileLeft = (Button) vHeader.findViewById(R.id.btProfileLeft);
        Button btProfileRight = (Button) vHeader.findViewById(R.id.btProfileRight);
        // The follow button stays hidden until a load result says whether the signed-in user
        // follows this page's owner.
        btProfileLeft.setVisibility(View.GONE);
        // On the signed-in user's own page the right button edits the profile; on any other page
        // it opens a message dialog, and onClick repeats the same test.
        if (DialogPage.getUserId(mActivity).equals(UserSigned.getUserId(mActivity))) //current user
        {
            btProfileRight.setText(getString(R.string.textviewAccountProfileEdit));
        } else {
            btProfileRight.setText(getString(R.string.buttonMessage));
        }
        btProfileRight.setOnClickListener(this);
        vHeader.findViewById(R.id.ivProfileAvatar).setOnClickListener(this);
        vHeader.findViewById(R.id.ivProfileCover).setOnClickListener(this);

        tvTitle = (TextView) vHeader.findViewById(R.id.tvTitle);
        lvDataNormal.addHeaderView(vHeader);
        // No adapter until the first result arrives; ShowPageHomeResult sets it.
        lvData.setAdapter(null);
    }

    private void vInitListener(ViewGroup vg) {
        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Stamps the pull header with the current date and time, then reloads the current
                // type from page one without the progress dialog, since the pull indicator already
                // shows activity.
                String label = DateUtils.formatDateTime(mActivity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                if (currentType == KEY.typePhoto)
                    vInitTabPhoto(false);
                else if (currentType == KEY.typeAudio)
                    vInitTabAudio(false);
                else if (currentType == KEY.typeThread)
                    vInitTabThread(false);
                else
                    vInitTabAll(false);
            }
        });
        lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The list is at its end when the last visible row is the last row, e.g. first 6 +
                // visible 4 == total 10.
                boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount;
                // A list that fits fully on screen (visible == total) never pages, so a short
                // first page triggers no extra requests.
                boolean canLoad = visibleItemCount != totalItemCount;
                if (loadMore & canLoad) {
                    // isLoading blocks a second request while one is pending; isCanLoadMore stays
                    // false after a failed or missing answer.
                    if (!isLoading && isCanLoadMore) {
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            // isLoadMore tells ShowPageHomeResult to append, and the page number
                            // goes up before the task reads it.
                            isLoadMore = true;
                            currentPage++;
                            vInitData(currentType, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Starts one background load of the given type, hides the empty text and the reload button,
     * and marks loading. Creating the LoadPageHomeTask here numbers the request, so only the
     * newest load's answer reaches the list. Callers set currentPage and isLoadMore first, because
     * the task and its result read them.
     */
    private static void vInitData(String type, boolean isShowProgress) {
        currentType = type;
        if (isShowProgress)
            DialogPage.vUILoadingOpen();
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);
        Thread thread = new Thread(new LoadPageHomeTask(type, isShowProgress));
        thread.start();
    }

    /**
     * Switches to the all-types list: sets the header title, resets paging to page 1 with paging
     * allowed, loads, and stores this tab as the recent one. The three tab methods below differ
     * only in title, type and stored tab.
     */
    public static void vInitTabAll(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterShare));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeAll, isShowProgress);
        RecentTab.vSaveRecentTabPageShare(mActivity, RecentTab.recentTabPageShareAll);
    }

    public static void vInitTabPhoto(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterPhoto));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typePhoto, isShowProgress);
        RecentTab.vSaveRecentTabPageShare(mActivity, RecentTab.recentTabPageSharePhoto);
    }

    public static void vInitTabAudio(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterAudio));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeAudio, isShowProgress);
        RecentTab.vSaveRecentTabPageShare(mActivity, RecentTab.recentTabPageShareAudio);
    }

    public static void vInitTabThread(boolean isShowProgress) {
        tvTitle.setText(mActivity.getString(R.string.textviewFilterThread));
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(KEY.typeThread, isShowProgress);
        RecentTab.vSaveRecentTabPageShare(mActivity, RecentTab.recentTabPageShareThread);
    }

    /**
     * Hides the follow button and sends the follow request on a new thread; FollowTask then
     * refreshes the list, and that load's result shows the button again, labelled by the server's
     * follow flag and zooming in.
     */
    static void vFollow() {
        btProfileLeft.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.zoom_exit));
        btProfileLeft.setVisibility(View.GONE);
        Thread thread = new Thread(new FollowTask());
        thread.start();
    }

    /**
     * Same as vFollow, but sends the unfollow request through UnfollowTask.
     */
    static void vUnFollow() {
        btProfileLeft.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.zoom_exit));
        btProfileLeft.setVisibility(View.GONE);
        Thread thread = new Thread(new UnfollowTask());
        thread.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btFilter:
                // Each dialog opens only if none with its tag is already showing, so a double tap
                // does not stack two copies.
                if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogFilter)) {
                    // Stores the page-share filter list type before the filter dialog is shown.
                    DialogFilter.vSaveListFilterType(mActivity, DialogFilter.listFilterTypePageShare);
                    new DialogFilter().show(mFragmentManager, ConfigDialog.dialogFilter);
                }
                break;
            case R.id.btProfileRight:
                // Same own-page test as the header: the signed-in user edits their profile;
                // otherwise the owner's details are saved for FragmentMessageCurrent before the
                // message dialog opens.
                if (DialogPage.getUserId(mActivity).equals(UserSigned.getUserId(mActivity))) //current user
                {
                    DialogProfileEdit.show(mFragmentManager);
                } else {
                    if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogMessage)) {
                        FragmentMessageCurrent.vSaveData(mActivity, DialogPage.getUserId(mActivity), DialogPage.getUserAccount(mActivity), DialogPage.getUserName(mActivity), DialogPage.getUserCover(mActivity), DialogPage.getUserAvatar(mActivity));
                        new DialogMessage().show(mFragmentManager, ConfigDialog.dialogMessage);
                    }
                }
                break;
            case R.id.ivProfileCover:
                if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogPhotoViewer)) {
                    // Saves the page owner's details with the cover URL in the slot after the
                    // empty string; the avatar case below passes the avatar URL there instead.
                    RecentPhoto.vSave(mActivity, "", "", DialogPage.getUserId(mActivity)
                            , DialogPage.getUserAccount(mActivity)
                            , DialogPage.getUserName(mActivity)
                            , DialogPage.getUserCover(mActivity)
                            , DialogPage.getUserAvatar(mActivity)
                            , "", DialogPage.getUserCover(mActivity)
                            , 0, 0, false, "", "");
                    new DialogPhotoViewer().show(mFragmentManager, ConfigDialog.dialogPhotoViewer);
                }
                break;
            case R.id.ivProfileAvatar:
                if (!ConfigDialog.isDialogFragmentShowing(mFragmentManager, ConfigDialog.dialogPhotoViewer)) {
                    RecentPhoto.vSave(mActivity, "", "", DialogPage.getUserId(mActivity)
                            , DialogPage.getUserAccount(mActivity)
                            , DialogPage.getUserName(mActivity)
                            , DialogPage.getUserCover(mActivity)
                            , DialogPage.getUserAvatar(mActivity)
                            , "", DialogPage.getUserAvatar(mActivity)
                            , 0, 0, false, "", "");
                    new DialogPhotoViewer().show(mFragmentManager, ConfigDialog.dialogPhotoViewer);
                }
                break;
            case R.id.btReload:
                // Reload keeps the current type but restarts from page 1 with the progress dialog;
                // without a connection it only shows a toast.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    isLoadMore = false;
                    isCanLoadMore = true;
                    currentPage = 1;
                    vInitData(currentType, true);
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
        }
    }
}
