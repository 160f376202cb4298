/*
 * Runs one home-page request off the UI thread and hands the JSON answer, which the result step
 * also handles when null, to ShowPageHomeResult on the UI thread along with this task, whose
 * request number decides if the answer is still wanted.
 */
package com.ralnetec.virtualworld.fragments;

import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.servers.connects.User;

import org.json.JSONObject;

class LoadPageHomeTask implements Runnable {
    private final String type;
    private final boolean isShowProgress;
    final int request = ++FragmentPageHome.countRequest; // made on the UI thread by vInitData

    LoadPageHomeTask(String type, boolean isShowProgress) {
        this.type = type;
        this.isShowProgress = isShowProgress;
    }

    @Override
    public void run() {
        // This server call blocks the worker thread, and it reads currentPage at this moment, not
        // when the task was made.
        final JSONObject jsonObject = User.getPageHome(FragmentPageHome.mActivity, DialogPage.getUserId(FragmentPageHome.mActivity), type, FragmentPageHome.currentPage);
        FragmentPageHome.mActivity.runOnUiThread(new ShowPageHomeResult(this, jsonObject, isShowProgress));
    }
}
