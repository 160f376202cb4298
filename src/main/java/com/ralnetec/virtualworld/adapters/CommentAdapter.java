/*
 * Builds the comment rows under a share. Each row shows the commenter's avatar and name, the
 * comment text with emoticons rendered, and the time. It also has an options panel that the
 * options button shows and hides, and whose copy button puts the comment on the clipboard. Tapping
 * the name or avatar opens the commenter's page through DialogPage. add() and remove() keep a
 * private list and ArrayAdapter's own list in step, and getCount and getItem read the private one.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.CommentItem;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ClipboardController;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the comment rows under a share in DialogComment. Only items passed through
 * add() are counted and shown.
 */
public class CommentAdapter extends ArrayAdapter<CommentItem> {
    /**
     * Backing list read by getCount and getItem; add and remove change it together with
     * ArrayAdapter's list.
     */
    private List<CommentItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    /**
     * Needed to show DialogPage from the name and avatar clicks.
     */
    private FragmentManager fragmentManager;

    public CommentAdapter(Activity activity, FragmentManager fragmentManager) {
        // Resource 0, because getView inflates its own row layout.
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(CommentItem object) {
        arrayList.add(object);
        super.add(object);
    }

    /**
     * Removes the item from both lists. Removing it from only ArrayAdapter's list would leave it
     * counted and shown, because getCount reads the private list.
     */
    public void remove(CommentItem object) {
        arrayList.remove(object);
        super.remove(object);
    }

    public int getCount() {
        // Counts only the private list.
        return arrayList.size();
    }

    public CommentItem getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A fresh row per call starts with the options panel in its layout's initial state, so an
        // open panel never carries over to another comment.
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_comment, parent, false);

        ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
        final TextView tvUserName = v.findViewById(R.id.tvUserName);
        TextView tvCommentText = v.findViewById(R.id.tvCommentText);
        TextView tvCommentTime = v.findViewById(R.id.tvCommentTime);
        final ImageButton ibOptions = v.findViewById(R.id.ibOptions);
        final RelativeLayout rlOptions = v.findViewById(R.id.rlOptions);
        final Button btOptionCopy = v.findViewById(R.id.btOptionCopy);

        final CommentItem item = getItem(position);

        tvUserName.setText(item.userName);
        PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
        // The HTML is reduced to plain text before emoticon codes are rendered.
        tvCommentText.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.commentText).toString()));
        tvCommentTime.setText(item.commentTime);

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                // Unlike AskAnsAdapter, the page opens for every userId without a "null" check.
                DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                        item.userCover, item.userAvatar);
            }
        });

        ivUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar reuses the name's handler.
                tvUserName.performClick();
            }
        });

        ibOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(ibOptions);
                // Toggles the panel: GONE becomes VISIBLE, and anything else, including VISIBLE,
                // becomes GONE.
                rlOptions.setVisibility(rlOptions.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
            }
        });

        btOptionCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(btOptionCopy);
                // The panel closes before copying, so a copy always leaves it hidden.
                rlOptions.setVisibility(View.GONE);
                // Copies commentText as stored, before HTML conversion and emoticon rendering.
                ClipboardController.copy(mActivity, item.commentText);
            }
        });

        return v;
    }
}
