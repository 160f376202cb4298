/*
 * Renders the conversation list. Each row shows the other user's avatar, name, a preview of the
 * latest message and its time, and entries with status 0 get the alternate background. Items are
 * held in a private list alongside the base adapter's storage, and getCount and getItem read only
 * that private list. Tapping a row stores the chosen user through
 * FragmentMessageCurrent.vSaveData, then either opens a new DialogMessage or, if one is already
 * running, tells it to start the new chat. The delete button asks for confirmation, calls the
 * server on a background thread, and refreshes whichever message dialog is active back on the UI
 * thread.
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
import com.ralnetec.virtualworld.adapters.items.MessageListItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogMessage;
import com.ralnetec.virtualworld.dialogs.DialogMessageList;
import com.ralnetec.virtualworld.fragments.FragmentMessageCurrent;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.connects.Message;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.DialogController;
import com.hoangcaodevsdk.controllers.ToastController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageListAdapter extends ArrayAdapter<MessageListItem> {
    /**
     * Backing list that getCount and getItem answer from. Only add writes to it, so a row appears
     * only if it went in through add here.
     */
    private List<MessageListItem> arrayList = new ArrayList<>();

    /**
     * The activity is used for string lookups, avatar loading, the server calls and runOnUiThread.
     * The fragment manager is used to check for and show the message dialog.
     */
    private Activity mActivity;
    private FragmentManager fragmentManager;

    /**
     * Layout resource 0 is passed because getView inflates its own row layout and never relies on
     * the base adapter's default view creation.
     */
    public MessageListAdapter(Activity activity, FragmentManager fragmentManager) {
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    /**
     * Writes to both the private list and the base adapter's storage. The base add then notifies
     * observers, so the list redraws with the new count.
     */
    public void add(MessageListItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public MessageListItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * A new row is inflated on every call and convertView is ignored, so nothing from a previously
     * shown item carries over into this row.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_message_list, parent, false);

        final RelativeLayout layoutMessageListItem = v.findViewById(R.id.layoutMessageListItem);
        ImageView ivMessageListAvatar = v.findViewById(R.id.ivMessageListAvatar);
        TextView tvMessageListName = v.findViewById(R.id.tvMessageListName);
        TextView tvMessageListMessages = v.findViewById(R.id.tvMessageListMessages);
        TextView tvMessageListTime = v.findViewById(R.id.tvMessageListTime);
        ImageButton ibMessageListDelete = v.findViewById(R.id.ibMessageListDelete);

        final MessageListItem item = getItem(position);

        PhotoLoader.loadAvatarCircle(item.userAvatar, ivMessageListAvatar, mActivity);
        tvMessageListName.setText(item.userName);

        // Status 0 selects list_selector2; any other value, for example 1, selects list_selector.
        if (item.msgListMsgStatus == 0) {
            layoutMessageListItem.setBackgroundResource(R.drawable.list_selector2);
        } else {
            layoutMessageListItem.setBackgroundResource(R.drawable.list_selector);
        }

        // Photo and audio messages show a fixed label instead of their body. For example, type
        // "audio" shows the textviewVoiceMessage string. msgListMsgType must not be null, or the
        // equals call throws.
        if (item.msgListMsgType.equals("photo") || item.msgListMsgType.equals("audio")) {
            tvMessageListMessages.setText(item.msgListMsgType.equals("photo") ?
                    mActivity.getString(R.string.textviewPhotoMessage) : mActivity.getString(R.string.textviewVoiceMessage));
        } else {
            tvMessageListMessages.setText(item.msgListMsgBody);
        }
        tvMessageListTime.setText(item.msgListMsgTime);

        ibMessageListDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                DialogController.vDialogNormal(mActivity, mActivity.getString(R.string.appName),
                        mActivity.getString(R.string.dialogMessageDeleteItem),
                        true, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The delete request runs off the UI thread, and its result is
                                // applied back on the UI thread. The confirmation dialog is
                                // dismissed right after the thread starts, without waiting for the
                                // reply.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final JSONObject jsonObject = Message.listDelete(mActivity, item.msgListId);

                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // A null reply from listDelete is treated as a
                                                // connection failure and only shows a toast.
                                                if (jsonObject != null) {
                                                    try {
                                                        // If no conversation dialog is running, the
                                                        // conversation list is refreshed; otherwise the open
                                                        // conversation is. An exception from either refresh
                                                        // is swallowed, and the catch retries
                                                        // DialogMessage.vRefresh only when isRunning is set.
                                                        if (!DialogMessage.isRunning) {
                                                            DialogMessageList.vRefresh();
                                                        } else {
                                                            DialogMessage.vRefresh();
                                                        }
                                                    } catch (Exception e) {
                                                        if (DialogMessage.isRunning) {
                                                            DialogMessage.vRefresh();
                                                        }
                                                    }
                                                } else {
                                                    ToastController.vToastCannotConnectToServer(mActivity);
                                                }
                                            }
                                        });
                                    }
                                }).start();

                                DialogController.vDialogNormalDismiss();
                            }
                        });
            }
        });

        layoutMessageListItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There are three outcomes. If no fragment tagged dialogMessage is showing and
                // none is running, a new dialog opens. If one is running, it switches to this user
                // through vInitNewChat. If a fragment with that tag is showing but isRunning is
                // false, nothing happens. In both active branches the user is saved first, before
                // show or vInitNewChat is called.
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogMessage)
                && !DialogMessage.isRunning) {
                    FragmentMessageCurrent.vSaveData(mActivity, item.userId, item.userAccount,
                            item.userName, item.userCover, item.userAvatar);
                    new DialogMessage().show(fragmentManager, ConfigDialog.dialogMessage);
                } else if (DialogMessage.isRunning) {
                    FragmentMessageCurrent.vSaveData(mActivity, item.userId, item.userAccount,
                            item.userName, item.userCover, item.userAvatar);
                    DialogMessage.vInitNewChat();
                }
            }
        });

        return v;
    }
}
