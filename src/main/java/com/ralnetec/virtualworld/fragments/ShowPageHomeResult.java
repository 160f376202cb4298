/*
 * Applies one home-page answer to the list on the UI thread, unless a newer load has started
 * since. A successful answer either becomes a new adapter or, for a next-page load, is appended to
 * the current one; a failed or missing answer stops paging. The answer's total, perpage and follow
 * fields then set the footer, the empty text and the follow button, and a missing answer shows the
 * reload button. Unless the answer is stale, the refresh is ended and isLoading cleared even after
 * a JSON error, so the list can page again.
 */
package com.ralnetec.virtualworld.fragments;

import android.view.View;
import android.view.animation.AnimationUtils;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.ShareAdapter;
import com.ralnetec.virtualworld.adapters.items.ShareItem;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.settings.UserSigned;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ShowPageHomeResult implements Runnable {
    private final JSONObject jsonObject;
    private final boolean isShowProgress;
    /**
     * The task that made this result; its request number is compared with the latest one.
     */
    final LoadPageHomeTask loadTask;

    ShowPageHomeResult(LoadPageHomeTask task, JSONObject object, boolean isShowProgress) {
        loadTask = task;
        jsonObject = object;
        this.isShowProgress = isShowProgress;
    }

    @Override
    public void run() {
        // A load started since (a refresh, a tab, a reload) replaces this one: its answer is shown
        if (loadTask.request != FragmentPageHome.countRequest) {
            // A stale answer still closes the progress dialog its own load opened, and leaves
            // ending the refresh and clearing isLoading to the newer load's result.
            if (isShowProgress) DialogPage.vUILoadingClose();
            return;
        }
        try {
            // Success means a non-null answer whose query-result field, parsed as a number, equals
            // the success code.
            if (jsonObject != null && Integer.parseInt(jsonObject.getString(KEY.tagQueryResult)) == KEY.queryResultSuccess)//server respone
            {
                JSONArray jsonArray = jsonObject.getJSONArray(KEY.shares);
                // A first-page load starts a new adapter; a next-page load keeps the current one
                // so its rows are appended.
                if (!FragmentPageHome.isLoadMore)
                    FragmentPageHome.shareAdapter = new ShareAdapter(FragmentPageHome.mActivity, FragmentPageHome.mFragmentManager);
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
                    // Counts arrive as strings and are parsed; the thanked flag is true only for
                    // the value 1.
                    int shareCountThank = Integer.parseInt(jo.getString(KEY.shareCountThank));
                    int shareCountComment = Integer.parseInt(jo.getString(KEY.shareCountComment));
                    boolean shareThanked = false;
                    if (Integer.parseInt(jo.getString(KEY.shareThanked)) == 1) shareThanked = true;
                    String shareTime = jo.getString(KEY.shareTime);
                    String shareDistance = jo.getString(KEY.shareDistance);
                    String threadId = jo.getString(KEY.threadId);
                    String threadTitle = jo.getString(KEY.threadTitle);
                    String threadBody = jo.getString(KEY.threadBody);
                    FragmentPageHome.shareAdapter.add(new ShareItem(shareId, shareType, userId, userAccount, userName
                            , userCover, userAvatar, shareText, shareURL
                            , shareCountThank, shareCountComment
                            , shareThanked, shareTime, shareDistance
                            , threadId, threadTitle, threadBody
                    ));
                    FragmentPageHome.shareAdapter.notifyDataSetChanged();
                }
                // Only a new adapter needs attaching, since an appended one is already on the
                // list.
                if (!FragmentPageHome.isLoadMore)
                    FragmentPageHome.lvData.setAdapter(FragmentPageHome.shareAdapter);
                // Adds the loading footer only while fewer than two footer views are attached.
                if (FragmentPageHome.lvDataNormal.getFooterViewsCount() < 2)
                    FragmentPageHome.lvDataNormal.addFooterView(FragmentPageHome.footerView);
            } else {
                // Without success the footer is dropped and scroll paging stops until a tab,
                // refresh or reload restarts it.
                FragmentPageHome.lvDataNormal.removeFooterView(FragmentPageHome.footerView);
                FragmentPageHome.isLoadMore = false;
                FragmentPageHome.isCanLoadMore = false;
            }
            // Checked on every non-null answer: e.g. total 15 and perpage 20 means one page holds
            // everything, so the footer goes away. A missing total or perpage throws
            // JSONException, which shows the reload button.
            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) <= Integer.parseInt(jsonObject.getString("perpage"))) {
                FragmentPageHome.lvDataNormal.removeFooterView(FragmentPageHome.footerView);
            }
            // An empty result (total 0) clears the list and shows the empty text.
            if (jsonObject != null && Integer.parseInt(jsonObject.getString("total")) == 0) {
                FragmentPageHome.lvData.setAdapter(null);
                FragmentPageHome.tvEmpty.setVisibility(View.VISIBLE);
            }
            // The follow button appears only on another user's page: a follow value of "1" offers
            // unfollow, while anything else, or no answer, offers follow.
            if (!UserSigned.getUserId(FragmentPageHome.mActivity).equals(DialogPage.getUserId(FragmentPageHome.mActivity))) {
                if (jsonObject != null && jsonObject.getString("follow").equals("1")) {
                    FragmentPageHome.btProfileLeft.setText(FragmentPageHome.mActivity.getString(R.string.buttonUnfollow));
                    FragmentPageHome.btProfileLeft.setOnClickListener(new UnfollowClickListener());
                } else {
                    FragmentPageHome.btProfileLeft.setText(FragmentPageHome.mActivity.getString(R.string.buttonFollow));
                    FragmentPageHome.btProfileLeft.setOnClickListener(new FollowClickListener());
                }
                FragmentPageHome.btProfileLeft.setVisibility(View.VISIBLE);
            }
            // With no answer at all, the reload button is left for the user to retry.
            if (jsonObject == null)
                FragmentPageHome.btReload.setVisibility(View.VISIBLE);
        } catch (JSONException e) {
            FragmentPageHome.btReload.setVisibility(View.VISIBLE);
            e.printStackTrace();
        }
        // This runs after the try, so the progress dialog, refresh state and isLoading are reset
        // on a JSON error too; without the dialog, the follow button zooms in, as after a follow
        // change.
        if (isShowProgress) DialogPage.vUILoadingClose();
        else FragmentPageHome.btProfileLeft.startAnimation(AnimationUtils.loadAnimation(FragmentPageHome.mActivity, R.anim.zoom_enter));
        FragmentPageHome.lvData.onRefreshComplete();
        // Lets scroll paging request the next page again.
        FragmentPageHome.isLoading = false;
    }
}
