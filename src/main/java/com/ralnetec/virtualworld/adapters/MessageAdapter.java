/*
 * Builds chat bubbles for a conversation. For each message it chooses a left or a right layout
 * through MessageItem.isGravityLeft on the sender account. It shows the caption, and a photo or an
 * audio block according to messageType. Only left bubbles show an avatar that opens the sender's
 * page. A photo tap fills RecentPhoto and opens DialogPhotoViewer, and an audio tap goes through
 * ShareAdapter.vShowAudioPlayer.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.MessageItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.dialogs.DialogPhotoViewer;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.settings.RecentPhoto;
import com.hoangcaodevsdk.controllers.AnimationController;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for chat bubbles. Messages of the other user sit on the left with an avatar, the
 * signed-in user's on the right. Only items passed through add() are shown.
 */
public class MessageAdapter extends ArrayAdapter<MessageItem> {
    /**
     * Backing list read by getCount and getItem; add also mirrors each item into ArrayAdapter's
     * list.
     */
    private List<MessageItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    /**
     * Needed to show DialogPage, DialogPhotoViewer and the audio player.
     */
    private FragmentManager fragmentManager;

    public MessageAdapter(Activity activity, FragmentManager fragmentManager) {
        // Resource 0, because getView picks one of two layouts per row.
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(MessageItem object) {
        arrayList.add(object);
        // ArrayAdapter.add refreshes the list by default.
        super.add(object);
    }

    public int getCount() {
        // Counts only the private list.
        return arrayList.size();
    }

    public MessageItem getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is read before inflating because its sender decides which layout is used.
        final MessageItem item = getItem(position);
        boolean isLeft = MessageItem.isGravityLeft(mActivity, item.userAccount);

        View v;
        // Both layouts must hold the text, photo, audio and time views looked up below; only the
        // left one is searched for ivUserAvatar.
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(isLeft ? R.layout.ui_list_item_message_left : R.layout.ui_list_item_message_right, parent, false);

        TextView tvMessageText = v.findViewById(R.id.tvMessageText);
        ImageView ivMessagePhoto = v.findViewById(R.id.ivMessagePhoto);
        View rlMessageAudio = v.findViewById(R.id.rlMessageAudio);
        TextView tvMessageTime = v.findViewById(R.id.tvMessageTime);

        // For photo and audio messages the text is an optional caption.
        tvMessageText.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.messageText).toString()));
        // An empty caption hides the text view entirely, so a photo-only bubble has no empty text
        // line.
        tvMessageText.setVisibility(item.messageText.length() > 0 ? View.VISIBLE : View.GONE);
        // Any messageType other than "photo" or "audio" leaves both media views hidden and shows
        // only the text.
        ivMessagePhoto.setVisibility(item.messageType.equals("photo") ? View.VISIBLE : View.GONE);
        // The photo is loaded only for photo messages, so other types never fetch messageURL.
        if (item.messageType.equals("photo")) PhotoLoader.loadPhoto(item.messageURL, ivMessagePhoto, mActivity);
        // The audio block has no content of its own; its click uses messageURL.
        rlMessageAudio.setVisibility(item.messageType.equals("audio") ? View.VISIBLE : View.GONE);
        tvMessageTime.setText(item.messageSentTime);

        // Right bubbles are the signed-in user's and get no avatar or page link.
        if (isLeft) {
            ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
            PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
            ivUserAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnimationController.vAnimationClick(v);
                    // Opens the sender's page from the avatar, with the click animation first.
                    DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar);
                }
            });
        }

        ivMessagePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty share id makes the viewer hide its comment and thank buttons.
                if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogPhotoViewer)) {
                    // The share id, share type and distance are empty, the thank and comment
                    // counts are 0 and thanked is false, because a chat photo belongs to no share;
                    // the caption and the sent time take the places of the share text and the
                    // share time.
                    RecentPhoto.vSave(mActivity, "", "", item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar, item.messageText, item.messageURL, 0, 0, false,
                            item.messageSentTime, "");
                    // The viewer is shown under the dialogPhotoViewer tag, which is the tag the
                    // check above looks for, so a second tap while it is open does nothing.
                    new DialogPhotoViewer().show(fragmentManager, ConfigDialog.dialogPhotoViewer);
                }
            }
        });

        rlMessageAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                // Uses the same checks and player as share rows, so a missing URL or unusable
                // storage shows the same toasts.
                ShareAdapter.vShowAudioPlayer(mActivity, fragmentManager, item.messageURL);
            }
        });

        // Each call returns a newly inflated bubble, so the left and right layouts never get mixed
        // up through reuse.
        return v;
    }
}
