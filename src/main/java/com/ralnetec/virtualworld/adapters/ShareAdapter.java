/*
 * Builds share rows for the feed and for user pages. getView binds the author, the info line, the
 * text and a photo, audio or thread block chosen by shareType. It also binds the comment and thank
 * counts and the thank heart, and attaches one shared click listener that dispatches on the tapped
 * view's id. The photo, comment and audio clicks pass the share to their dialogs by saving it
 * first, in RecentPhoto, RecentComment or through DialogAudioPlayer.vSaveAudioURL, and then
 * showing the dialog. A thank updates the item and the row at once and sends the thank to the
 * server on a separate thread. vShowAudioPlayer is also used by MessageAdapter.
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.ShareItem;
import com.ralnetec.virtualworld.dialogs.ConfigDialog;
import com.ralnetec.virtualworld.dialogs.DialogAudioPlayer;
import com.ralnetec.virtualworld.dialogs.DialogComment;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.dialogs.DialogPhotoViewer;
import com.ralnetec.virtualworld.dialogs.DialogThread;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.connects.Thank;
import com.ralnetec.virtualworld.settings.RecentComment;
import com.ralnetec.virtualworld.settings.RecentPhoto;
import com.ralnetec.virtualworld.utils.FileUtils;
import com.ralnetec.virtualworld.utils.Utils;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ClipboardController;
import com.hoangcaodevsdk.controllers.ToastController;
import com.hoangcaodevsdk.utils.NetworkUtils;
import com.hoangcaodevsdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for share rows (feed and user page). Each row is the share part of DialogComment's
 * header, with the same clicks plus a comment button. Only items passed through add() are shown.
 */
public class ShareAdapter extends ArrayAdapter<ShareItem> {
    /**
     * Backing list read by getCount and getItem; add also mirrors each item into ArrayAdapter's
     * list.
     */
    private List<ShareItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    /**
     * Needed to show every dialog opened from a row and to check which of them is already showing.
     */
    private FragmentManager fragmentManager;

    public ShareAdapter(Activity activity, FragmentManager fragmentManager) {
        // Resource 0, because getView inflates its own row layout.
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(ShareItem object) {
        arrayList.add(object);
        // ArrayAdapter.add refreshes the list by default.
        super.add(object);
    }

    public int getCount() {
        // Counts only the private list filled by add().
        return arrayList.size();
    }

    public ShareItem getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A fresh row per call keeps the options panel, the heart and the counts from leaking
        // between shares.
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_share, parent, false);

        ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
        final TextView tvUserName = v.findViewById(R.id.tvUserName);
        TextView tvUserAccount = v.findViewById(R.id.tvUserAccount);
        TextView tvShareInfo = v.findViewById(R.id.tvShareInfo);
        ImageButton ibOptions = v.findViewById(R.id.ibOptions);
        final RelativeLayout rlOptions = v.findViewById(R.id.rlOptions);
        View btOptionCopy = v.findViewById(R.id.btOptionCopy);
        TextView tvShareText = v.findViewById(R.id.tvShareText);
        RelativeLayout rlPhoto = v.findViewById(R.id.rlPhoto);
        ImageView ivSharePhoto = v.findViewById(R.id.ivSharePhoto);
        RelativeLayout rlAudio = v.findViewById(R.id.rlAudio);
        RelativeLayout rlThread = v.findViewById(R.id.rlThread);
        TextView tvThreadTitle = v.findViewById(R.id.tvThreadTitle);
        TextView tvThreadBody = v.findViewById(R.id.tvThreadBody);
        ImageButton ibShareComment = v.findViewById(R.id.ibShareComment);
        TextView tvShareCountComment = v.findViewById(R.id.tvShareCountComment);
        final ImageButton ibShareThank = v.findViewById(R.id.ibShareThank);
        final TextView tvShareCountThank = v.findViewById(R.id.tvShareCountThank);

        final ShareItem item = getItem(position);

        // Same binding as DialogComment's header. An unknown share type shows its text only.
        tvUserName.setText(item.userName);
        // The account text is clickable below and leads to the same page as the name.
        tvUserAccount.setText(item.userAccount);
        PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
        // The distance is shown when isStringNull finds it set; otherwise the share time is shown.
        tvShareInfo.setText(TextUtils.isStringNull(item.shareDistance) ? item.shareTime : item.shareDistance);
        tvShareText.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.shareText).toString()));
        tvShareText.setVisibility(item.shareText.length() > 0 ? View.VISIBLE : View.GONE);
        // The separator under the text is hidden together with the text, so a share without text
        // leaves no gap.
        v.findViewById(R.id.vBelowText).setVisibility(item.shareText.length() > 0 ? View.VISIBLE : View.GONE);
        // At most one of the photo, audio and thread blocks is visible, because shareType equals
        // at most one of the three strings.
        rlPhoto.setVisibility(item.shareType.equals("photo") ? View.VISIBLE : View.GONE);
        // Only photo shares load shareURL as an image.
        if (item.shareType.equals("photo")) PhotoLoader.loadPhoto(item.shareURL, ivSharePhoto, mActivity);
        rlAudio.setVisibility(item.shareType.equals("audio") ? View.VISIBLE : View.GONE);
        rlThread.setVisibility(item.shareType.equals("thread") ? View.VISIBLE : View.GONE);
        // The thread title and body are set for every share but are seen only when the thread
        // block is visible.
        tvThreadTitle.setText(item.threadTitle);
        tvThreadBody.setText(Html.fromHtml(item.threadBody));
        tvShareCountComment.setText(Integer.toString(item.shareCountComment));
        // A count of 0 hides its number and leaves only the icon.
        tvShareCountComment.setVisibility(item.shareCountComment > 0 ? View.VISIBLE : View.GONE);
        tvShareCountThank.setText(Integer.toString(item.shareCountThank));
        tvShareCountThank.setVisibility(item.shareCountThank > 0 ? View.VISIBLE : View.GONE);
        // The pink heart marks a share the signed-in user has already thanked; the thank case
        // below relies on the same flag.
        ibShareThank.setImageResource(item.shareThanked ? R.drawable.ic_post_option_heart_pink : R.drawable.ic_post_option_heart_gray);

        // One listener serves every clickable view, and each view is told apart by its resource
        // id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every view except the share photo gets the click animation, as in DialogComment.
                if (v.getId() != R.id.ivSharePhoto) AnimationController.vAnimationClick(v);
                switch (v.getId()) {
                    // The avatar and the account both reuse the name's case through performClick,
                    // which runs the name's animation and the page opening.
                    case R.id.ivUserAvatar:
                    case R.id.tvUserAccount:
                        tvUserName.performClick();
                        break;
                    case R.id.tvUserName:
                        DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                                item.userCover, item.userAvatar);
                        break;
                    case R.id.ibOptions:
                        // Toggles the panel: GONE becomes VISIBLE, and anything else becomes GONE.
                        rlOptions.setVisibility(rlOptions.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                        break;
                    case R.id.btOptionCopy:
                        rlOptions.setVisibility(View.GONE);
                        // The copied text is the stored share text followed by a space and the
                        // share URL.
                        ClipboardController.copy(mActivity, item.shareText + " " + item.shareURL);
                        break;
                    case R.id.ivSharePhoto:
                        // The dialogPhotoViewer tag check stops a double tap from stacking two
                        // viewers.
                        if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogPhotoViewer)) {
                            // Unlike the chat bubbles in MessageAdapter, the real share id, type,
                            // counts, thanked flag, time and distance go to the viewer, so its
                            // comment and thank buttons stay available.
                            RecentPhoto.vSave(mActivity, item.shareId, item.shareType, item.userId, item.userAccount,
                                    item.userName, item.userCover, item.userAvatar, item.shareText, item.shareURL,
                                    item.shareCountThank, item.shareCountComment, item.shareThanked, item.shareTime,
                                    item.shareDistance);
                            new DialogPhotoViewer().show(fragmentManager, ConfigDialog.dialogPhotoViewer);
                        }
                        break;
                    case R.id.rlAudio:
                        // All checks and toasts for audio live in vShowAudioPlayer.
                        vShowAudioPlayer(mActivity, fragmentManager, item.shareURL);
                        break;
                    case R.id.rlThread:
                        // The thread's title and raw HTML body go straight to the dialog; no
                        // shared settings are involved.
                        DialogThread.show(mActivity, fragmentManager, item.threadTitle, item.threadBody);
                        break;
                    case R.id.ibShareComment:
                    // The comment icon and its count open the same dialog.
                    case R.id.tvShareCountComment:
                        // Without a connection only the no-internet toast is shown and nothing is
                        // saved.
                        if (NetworkUtils.isInternetConnected(mActivity)) {
                            // DialogComment reads the share only from RecentComment, so it is saved
                            // first.
                            if (!ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogComment)) {
                                // Besides the fields the photo viewer gets, the thread id, title
                                // and body are saved as well.
                                RecentComment.vSave(mActivity, item.shareId, item.shareType, item.userId,
                                        item.userAccount, item.userName, item.userCover, item.userAvatar,
                                        item.shareText, item.shareURL, item.shareCountThank, item.shareCountComment,
                                        item.shareThanked, item.shareTime, item.shareDistance, item.threadId,
                                        item.threadTitle, item.threadBody);
                                // Shown under the dialogComment tag, which is the tag the check
                                // above looks for.
                                new DialogComment().show(fragmentManager, ConfigDialog.dialogComment);
                            }
                        } else {
                            ToastController.vToastNoInternet(mActivity);
                        }
                        // An open comment dialog makes the tap do nothing, without a toast.
                        break;
                    case R.id.ibShareThank:
                        // Thanks once. The item is updated too, because rows are rebuilt from it.
                        if (!item.shareThanked) {
                            if (NetworkUtils.isInternetConnected(mActivity)) {
                                // The flag is set before the request starts, so a second tap on
                                // this row finds shareThanked true and sends nothing more.
                                item.shareThanked = true;
                                item.shareCountThank++;
                                // The heart and the count change at once; the count becomes
                                // visible even when it was 0 before.
                                ibShareThank.setImageResource(R.drawable.ic_post_option_heart_pink);
                                tvShareCountThank.setText(Integer.toString(item.shareCountThank));
                                tvShareCountThank.setVisibility(View.VISIBLE);
                                // Thank.insert runs on its own thread, as the view count does in
                                // AppAdapter, and its result is not read here.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Thank.insert(mActivity, item.shareId);
                                    }
                                }).start();
                            } else {
                                // Offline taps on an unthanked share show a toast and leave the
                                // item unchanged.
                                ToastController.vToastNoInternet(mActivity);
                            }
                        }
                        break;
                    // Views without a case take no action.
                    default:
                        break;
                }
            }
        };

        // Only the eleven views set here use the listener; the share text, the info line and the
        // counts of thanks take no clicks.
        ivUserAvatar.setOnClickListener(onClickListener);
        tvUserName.setOnClickListener(onClickListener);
        tvUserAccount.setOnClickListener(onClickListener);
        ibOptions.setOnClickListener(onClickListener);
        btOptionCopy.setOnClickListener(onClickListener);
        ivSharePhoto.setOnClickListener(onClickListener);
        rlAudio.setOnClickListener(onClickListener);
        rlThread.setOnClickListener(onClickListener);
        ibShareComment.setOnClickListener(onClickListener);
        tvShareCountComment.setOnClickListener(onClickListener);
        ibShareThank.setOnClickListener(onClickListener);

        // The row is returned with all listeners closed over this item and the views found above.
        return v;
    }

    /**
     * Opens the audio player as DialogComment does: only with a URL, usable storage and no player
     * already showing (then the tap is ignored without a toast).
     */
    static void vShowAudioPlayer(Activity mActivity, FragmentManager fragmentManager, String audioURL) {
        // Each of the three conditions stops the player from opening; the two toasts below are
        // checked separately, so both can appear for one tap.
        if (TextUtils.isStringNull(audioURL) || !Utils.isSDCardOK(FileUtils.folderMain)
                || ConfigDialog.isDialogFragmentShowing(fragmentManager, ConfigDialog.dialogAudioPlayer)) {
            // The toast text is a fixed English string and is not read from resources.
            if (TextUtils.isStringNull(audioURL)) ToastController.vToastShort(mActivity, "Audio file not found");
            // Storage is checked in FileUtils.folderMain through Utils.isSDCardOK.
            if (!Utils.isSDCardOK(FileUtils.folderMain)) ToastController.vToastSDCardNotOK(mActivity);
            return;
        }
        // The URL is handed over through vSaveAudioURL and not through the dialog's constructor,
        // and it is stored before show() is called.
        DialogAudioPlayer.vSaveAudioURL(mActivity, audioURL);
        // Shown under the dialogAudioPlayer tag, which is the tag the check above looks for.
        new DialogAudioPlayer().show(fragmentManager, ConfigDialog.dialogAudioPlayer);
    }
}
