/*
 * Renders notification rows and turns a tap into navigation chosen by the notification type.
 * "follow" opens the signed-in user's own page flagged to go to friends. Share comments and thanks
 * fetch the share and open a comment dialog. "aa_ask" fetches the question and opens an answer
 * dialog. "aa_ans" opens the sender's page flagged for ask-and-answer, and any other type opens
 * the notification URL. Both fetches show a loading dialog, call the server on a background
 * thread, then parse the JSON and open the dialog back on the UI thread. Deleting asks for
 * confirmation, calls the server in the background, then requests a refresh of
 * DialogNotification's list.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.NotificationItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogAnswer;
import com.ralnetec.virtualworld.dialogs.DialogComment;
import com.ralnetec.virtualworld.dialogs.DialogNotification;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.KEY;
import com.ralnetec.virtualworld.servers.connects.AskAns;
import com.ralnetec.virtualworld.servers.connects.Notification;
import com.ralnetec.virtualworld.servers.connects.Share;
import com.ralnetec.virtualworld.settings.RecentComment;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.IntentController;
import com.hoangcaodevsdk.controllers.ToastController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationAdapter extends ArrayAdapter<NotificationItem> {
    /**
     * Backing list read by getCount and getItem. Only add writes to it.
     */
    private List<NotificationItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    private FragmentManager fragmentManager;

    /**
     * Layout resource 0 is passed because getView inflates ui_list_item_notification itself.
     */
    public NotificationAdapter(Activity activity, FragmentManager fragmentManager) {
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Adds to the private list and to the base adapter, which notifies observers of the change.
     */
    public void add(NotificationItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public NotificationItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * A new row is inflated per call and convertView is ignored, so every listener below is bound
     * to this position's item only.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_notification, parent, false);

        final RelativeLayout layoutNotificationItem = v.findViewById(R.id.layoutNotificationItem);
        ImageView ivNotificationAvatar = v.findViewById(R.id.ivNotificationAvatar);
        TextView tvNotificationTitle = v.findViewById(R.id.tvNotificationTitle);
        TextView tvNotificationBody = v.findViewById(R.id.tvNotificationBody);
        TextView tvNotificationTime = v.findViewById(R.id.tvNotificationTime);
        ImageButton ibNotificationDelete = v.findViewById(R.id.ibNotificationDelete);

        final NotificationItem item = getItem(position);

        PhotoLoader.loadAvatarCircle(item.userAvatar, ivNotificationAvatar, mActivity);
        tvNotificationTitle.setText(item.notificationTitle);
        // Status 0 selects list_selector2; any other value selects list_selector.
        if (item.notificationStatus == 0) {
            layoutNotificationItem.setBackgroundResource(R.drawable.list_selector2);
        } else {
            layoutNotificationItem.setBackgroundResource(R.drawable.list_selector);
        }
        tvNotificationBody.setText(item.notificationBody);
        tvNotificationTime.setText(item.notificationTime);

        ibNotificationDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                DialogController.vDialogNormal(mActivity, mActivity.getString(R.string.appName),
                        mActivity.getString(R.string.dialogMessageDeleteItem),
                        true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                AnimationController.vAnimationClick(v);

                                // The delete runs on a background thread. The refresh is requested
                                // on the UI thread after delete returns, whatever it returned, and
                                // it requires DialogNotification.lvData to be set at that moment.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Notification.delete(mActivity, item.notificationId);
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogNotification.lvData.setRefreshing();
                                            }
                                        });
                                    }
                                }).start();

                                // The confirmation dialog closes as soon as the thread starts,
                                // before the server replies.
                                DialogController.vDialogNormalDismiss();
                            }
                        });
            }
        });

        layoutNotificationItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // notificationType must not be null, since equals is called on it. Types are
                // matched in order. For example, "thank_share" calls vGoToComment with
                // notificationTypeId as the share id.
                if (item.notificationType.equals("follow")) {
                    // The static flag is set before show is called. The page shown is the
                    // signed-in user's own, read from UserSigned, not the sender's.
                    DialogPage.isGoToFriends = true;
                    DialogPage.show(mActivity, fragmentManager, UserSigned.getUserId(mActivity), UserSigned.getUserAccount(mActivity),
                            UserSigned.getUserName(mActivity), UserSigned.getUserCover(mActivity), UserSigned.getUserAvatar(mActivity));
                } else if (item.notificationType.equals("comment_share") || item.notificationType.equals("thank_share")) {
                    vGoToComment(item.notificationTypeId);
                } else if (item.notificationType.equals("aa_ask")) {
                    vGoToAnswer(item.notificationTypeId);
                } else if (item.notificationType.equals("aa_ans")) {
                    DialogPage.isGoToAskAns = true;
                    DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar);
                } else {
                    // Every type not matched above, including an unknown one, falls through to
                    // opening notificationURL.
                    IntentController.vOpenUrl(mActivity, item.notificationURL);
                }
            }
        });

        ivNotificationAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Avatar taps do nothing when userId is the four-letter string "null". item.userId
                // itself must be a non-null String.
                if (!item.userId.equals("null")) {
                    AnimationController.vAnimationClick(v);
                    DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar);
                }
            }
        });

        return v;
    }

    /**
     * Fetches one share by id and, if no comment dialog is already showing, saves it through
     * RecentComment.vSave and opens DialogComment. A null reply shows the cannot-connect toast,
     * and a missing JSON key shows the general error toast.
     */
    private void vGoToComment(final String mShareId) {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = Share.getOne(mActivity, mShareId);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The loading dialog is dismissed before any branch runs, so it closes on
                        // success, on a parse error and on a null reply alike.
                        DialogController.vDialogLoadingDismiss();

                        if (jsonObject != null) {
                            try {
                                final String shareId = jsonObject.getString(KEY.shareId);
                                final String shareType = jsonObject.getString(KEY.shareType);

                                final String userId = jsonObject.getString(KEY.userId);
                                final String userAccount = jsonObject.getString(KEY.userAccount);
                                final String userName = jsonObject.getString(KEY.userName);
                                final String userCover = jsonObject.getString(KEY.userCover);
                                final String userAvatar = jsonObject.getString(KEY.userAvatar);

                                final String shareText = jsonObject.getString(KEY.shareText);
                                final String shareURL = jsonObject.getString(KEY.shareURL);

                                // Counts arrive as strings and are parsed to int. shareThanked is
                                // true only for the value 1, so for example "0" or "2" give false.
                                final int shareCountThank = Integer.parseInt(jsonObject.getString(KEY.shareCountThank));
                                final int shareCountComment = Integer.parseInt(jsonObject.getString(KEY.shareCountComment));
                                final boolean shareThanked = Integer.parseInt(jsonObject.getString(KEY.shareThanked)) == 1;
                                final String shareTime = jsonObject.getString(KEY.shareTime);

                                final String threadId = jsonObject.getString(KEY.threadId);
                                final String threadTitle = jsonObject.getString(KEY.threadTitle);
                                final String threadBody = jsonObject.getString(KEY.threadBody);

                                // If a comment dialog is already showing, the fetched share is
                                // discarded and nothing is saved.
                                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogComment)) {
                                    RecentComment.vSave(mActivity, shareId, shareType, userId, userAccount, userName, userCover,
                                            userAvatar, shareText, shareURL, shareCountThank, shareCountComment, shareThanked,
                                            shareTime, "", threadId, threadTitle, threadBody);

                                    new DialogComment().show(fragmentManager, ConfigDialog.dialogComment);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastController.vToastErrorGeneral(mActivity);
                            }
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Fetches one ask-and-answer entry by id and passes its fields straight to DialogAnswer.show.
     * Unlike vGoToComment, it does not check whether a dialog is already showing. Null replies and
     * missing keys get the same toasts as in vGoToComment.
     */
    private void vGoToAnswer(final String mAaId) {
        DialogController.vDialogLoadingShow(mActivity, mActivity.getString(R.string.dialogMessageProcessing), true);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final JSONObject jsonObject = AskAns.getOne(mActivity, mAaId);

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Dismissed first so the loading dialog closes whichever branch follows.
                        DialogController.vDialogLoadingDismiss();

                        if (jsonObject != null) {
                            try {
                                final String userId = jsonObject.getString(KEY.userId);
                                final String userAccount = jsonObject.getString(KEY.userAccount);
                                final String userName = jsonObject.getString(KEY.userName);
                                final String userCover = jsonObject.getString(KEY.userCover);
                                final String userAvatar = jsonObject.getString(KEY.userAvatar);

                                final String aaId = jsonObject.getString(KEY.aaId);
                                final String aaQuestion = jsonObject.getString(KEY.aaQuestion);
                                final String aaAnswer = jsonObject.getString(KEY.aaAnswer);
                                final String aaTimeAsk = jsonObject.getString(KEY.aaTimeAsk);

                                DialogAnswer.show(mActivity, fragmentManager, userId, userAccount, userName, userCover, userAvatar,
                                        aaId, aaQuestion, aaAnswer, aaTimeAsk);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastController.vToastErrorGeneral(mActivity);
                            }
                        } else {
                            ToastController.vToastCannotConnectToServer(mActivity);
                        }
                    }
                });
            }
        }).start();
    }
}
