/*
 * Shows the user's notifications in a pull-to-refresh list that loads further pages as the user
 * scrolls to the bottom. onCreateDialog builds the views, attaches the refresh and scroll
 * listeners and starts the first load. vInitDataFirst resets paging and calls vInitData, which
 * fetches one page on a worker thread and, back on the UI thread, either replaces the adapter or
 * appends to it. The fields currentPage, isLoadMore, isLoading, isCanLoadMore and countRequest are
 * shared by the listeners and the loads, and they are changed only on the UI thread.
 */
package com.ralnetec.virtualworld.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.actions.Notifications;
import com.ralnetec.virtualworld.adapters.NotificationAdapter;
import com.ralnetec.virtualworld.adapters.items.NotificationItem;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.Notification;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogNotification extends DialogFragment implements View.OnClickListener {

    private Activity mActivity;
    private FragmentManager fragmentManager;
    public static PullToRefreshListView lvData;
    private ListView lvDataNormal;
    private TextView tvEmpty;
    private ProgressBar pbLoading;
    private Button btReload;
    private NotificationAdapter notificationAdapter;
    private View footerView;

    /**
     * Page number sent to the server. It is 1 after every fresh load and rises by one for each
     * load-more.
     */
    private int currentPage = 1;
    /**
     * True while a load appends to the current adapter instead of replacing it.
     */
    private boolean isLoadMore = false;
    /**
     * Starts true so the scroll listener cannot ask for page 2 before the first load has finished.
     */
    private boolean isLoading = true;
    /**
     * Cleared when a load does not report success, which stops further load-more until a fresh
     * load resets it.
     */
    private boolean isCanLoadMore = true;
    private int countRequest = 0; // numbers each load; only the latest one's answer is shown

    @Override
    public void onAttach(Activity activity) {
        mActivity = activity;
        // Held for the adapter rows and for opening DialogNoteWrite from onClick.
        fragmentManager = getFragmentManager();
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(mActivity, android.R.style.Theme_Translucent_NoTitleBar);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimSlideDownUp;
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.setContentView(R.layout.dialog_notifications);
        dialog.show();
        vInitUI(dialog);
        vInitListener();
        vInitDataFirst(true);
        Notifications.vCancelNotificationSome(mActivity, Notifications.notificationNotifications);
        return dialog;
    }

    private void vInitUI(Dialog mDialog) {
        lvData = (PullToRefreshListView) mDialog.findViewById(R.id.lvData);
        // Headers, footers and the scroll listener go on the inner ListView, while the adapter and
        // refresh callbacks go through the pull-to-refresh wrapper.
        lvDataNormal = lvData.getRefreshableView();
        lvDataNormal.setFastScrollEnabled(true);
        btReload = (Button) mDialog.findViewById(R.id.btReload);
        tvEmpty = (TextView) mDialog.findViewById(R.id.tvEmpty);
        pbLoading = (ProgressBar) mDialog.findViewById(R.id.pbLoading);
        // Inflated once and reused: vInitData adds it after a successful page and removes it when
        // no more pages are expected.
        footerView = mActivity.getLayoutInflater().inflate(R.layout.ui_footer_load, null);
        // The margin header is added before any adapter is set, which older ListView versions
        // require for headers.
        lvDataNormal.addHeaderView(mActivity.getLayoutInflater().inflate(R.layout.ui_margin, null));
        btReload.setOnClickListener(this);
        mDialog.findViewById(R.id.rlParent).setOnClickListener(this);
    }

    private void vInitListener() {
        lvData.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The last-updated label shows the current date and time in abbreviated form.
                String label = DateUtils.formatDateTime(mActivity,
                        System.currentTimeMillis(),
                        DateUtils.FORMAT_SHOW_TIME
                                | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_ABBREV_ALL);
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
                // A pull restarts from page 1 without the center progress bar, and
                // onRefreshComplete in vInitData ends the pull animation.
                vInitDataFirst(false);
            }
        });

        lvDataNormal.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Loads the next page when the last row is visible but not every row fits on
                // screen. Example: total 20, first 12 and visible 8 give 20 == 20 and 8 != 20, so
                // the next page is requested. A short list with 5 visible of 5 total never
                // triggers.
                boolean loadMore = (firstVisibleItem + visibleItemCount == totalItemCount);
                if (loadMore &= (visibleItemCount != totalItemCount)) {
                    // isLoading blocks repeats while scroll callbacks keep arriving during a load,
                    // and isCanLoadMore stops paging after an unsuccessful page.
                    if (!isLoading && isCanLoadMore) {
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            isLoadMore = true;
                            // currentPage is raised before the load starts, so the worker thread
                            // requests the next page.
                            currentPage++;
                            vInitData(false);
                        }
                    }
                }
            }
        });
    }

    private void vInitData(final boolean isShowProgress) {
        if (isShowProgress) {
            pbLoading.setVisibility(View.VISIBLE);
        }
        // The empty text and the reload button are hidden while a request is pending, and the
        // answer decides which one comes back.
        isLoading = true;
        tvEmpty.setVisibility(View.GONE);
        btReload.setVisibility(View.GONE);
        // Each call takes a new number, and the answer below is used only if no later call has
        // started since.
        final int request = ++countRequest;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = Notification.get(mActivity, currentPage);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
                        if (request != countRequest) {
                            // Only the progress bar is reset here. isLoading and the refresh
                            // animation are left to the newer load, which clears them when it
                            // finishes.
                            if (isShowProgress) pbLoading.setVisibility(View.GONE);
                            return;
                        }
                        try {
                            // A page counts as a success only when the result field parses to
                            // KEY.queryResultSuccess; anything else, including a null answer,
                            // takes the else branch.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess) {
                                JSONArray jsonArray = jsonObject.getJSONArray(KEY.notifications);
                                // A fresh load starts a new adapter so the old rows are dropped,
                                // while a load-more keeps adding to the existing one.
                                if (!isLoadMore) {
                                    notificationAdapter = new NotificationAdapter(mActivity, fragmentManager);
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject json = jsonArray.getJSONObject(i);
                                    String userId = json.getString(KEY.userId);
                                    String userAccount = json.getString(KEY.userAccount);
                                    String userName = json.getString(KEY.userName);
                                    String userCover = json.getString(KEY.userCover);
                                    String userAvatar = json.getString(KEY.userAvatar);
                                    String notificationId = json.getString(KEY.notificationId);
                                    String notificationType = json.getString(KEY.notificationType);
                                    String notificationTypeId = json.getString(KEY.notificationTypeId);
                                    String notificationTitle = json.getString(KEY.notificationTitle);
                                    String notificationBody = json.getString(KEY.notificationBody);
                                    String notificationURL = json.getString(KEY.notificationURL);
                                    String notificationTime = json.getString(KEY.notificationTime);
                                    // The status arrives as a string and is parsed to an int for
                                    // the item.
                                    int notificationStatus = Integer.parseInt(json.getString(KEY.notificationStatus));
                                    notificationAdapter.add(new NotificationItem(userId, userAccount, userName, userCover, userAvatar, notificationId, notificationType, notificationTypeId, notificationTitle, notificationBody, notificationURL, notificationTime, notificationStatus));
                                }
                                notificationAdapter.notifyDataSetChanged();
                                if (!isLoadMore) {
                                    // The adapter is set only on a fresh load; appending needs
                                    // just the notify call above.
                                    lvData.setAdapter(notificationAdapter);
                                }
                                // Adds the footer only while the list holds fewer than two
                                // footers, which keeps repeated successful pages from adding it
                                // again.
                                if (lvDataNormal.getFooterViewsCount() < 2) {
                                    lvDataNormal.addFooterView(footerView);
                                }
                            } else {
                                // Without a successful page the footer is removed and paging
                                // stops. A refresh or a reload through vInitDataFirst turns paging
                                // back on.
                                lvDataNormal.removeFooterView(footerView);
                                isLoadMore = false;
                                isCanLoadMore = false;
                            }
                            // When everything fits on one page, no load-more footer is shown.
                            // Example: total 15 and perpage 20 give 15 <= 20, so the footer is
                            // removed.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
                                lvDataNormal.removeFooterView(footerView);
                            }
                            // A total of zero clears the list and shows the empty text.
                            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
                                lvData.setAdapter(null);
                                tvEmpty.setVisibility(View.VISIBLE);
                            }
                            // Only a missing answer or unreadable JSON brings back the reload
                            // button.
                            if (jsonObject == null) {
                                btReload.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            btReload.setVisibility(View.VISIBLE);
                            e.printStackTrace();
                        }
                        if (isShowProgress) {
                            pbLoading.setVisibility(View.GONE);
                        }
                        // Ends the pull animation whether or not this load came from a pull.
                        lvData.onRefreshComplete();
                        // Cleared last, so the scroll listener can request the next page only
                        // after this one is fully applied.
                        isLoading = false;
                    }
                });
            }
        }).start();
    }

    private void vInitDataFirst(boolean isShowProgress) {
        // Resets paging to a fresh first-page load. It is used by the first opening, a pull and
        // the reload button.
        isLoadMore = false;
        isCanLoadMore = true;
        currentPage = 1;
        vInitData(isShowProgress);
    }

    @Override
    public void onClick(View v) {
        // Every target plays the click animation before its action.
        AnimationController.vAnimationClick(v);
        switch (v.getId()) {
            case R.id.btReload:
                // Reload restarts from page 1 with the progress bar, or shows the no-connection
                // toast.
                if (NetworkUtils.isInternetConnected(mActivity)) {
                    vInitDataFirst(true);
                } else {
                    ToastController.vToastNoInternet(mActivity);
                }
                break;
            case R.id.rlParent:
                dismiss();
                break;
            case R.id.btFilter:
                // The tag check keeps a second note dialog from opening on top of an existing one.
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogNoteWrite)) {
                    new DialogNoteWrite().show(fragmentManager, ConfigDialog.dialogNoteWrite);
                }
                break;
            default:
                break;
        }
    }
}
