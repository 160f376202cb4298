/*
 * Renders note rows, each showing the note text, its time and the author's avatar. The note text
 * is converted from HTML to plain text and then passed through emoticon substitution. Tapping the
 * name or the avatar opens the author's page through DialogPage.show. An options button toggles a
 * panel whose copy button closes the panel and copies the note. Items live in a private list
 * filled by add, which also forwards each item to the base adapter.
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
import com.ralnetec.virtualworld.adapters.items.NoteItem;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.controllers.ClipboardController;

import java.util.ArrayList;
import java.util.List;

public class NoteAdapter extends ArrayAdapter<NoteItem> {
    /**
     * Backing list read by getCount and getItem. Only add writes to it.
     */
    private List<NoteItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    private FragmentManager fragmentManager;

    /**
     * Layout resource 0 is passed because getView inflates ui_list_item_note itself.
     */
    public NoteAdapter(Activity activity, FragmentManager fragmentManager) {
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(NoteItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public NoteItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * A fresh row is inflated each time and convertView is ignored, so the options panel starts as
     * the layout defines it for every bind.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_note, parent, false);

        TextView tvNoteText = v.findViewById(R.id.tvNoteText);
        TextView tvNoteTime = v.findViewById(R.id.tvNoteTime);
        final TextView tvUserName = v.findViewById(R.id.tvUserName);
        ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
        final ImageButton ibOptions = v.findViewById(R.id.ibOptions);
        final RelativeLayout rlOptions = v.findViewById(R.id.rlOptions);
        final Button btOptionCopy = v.findViewById(R.id.btOptionCopy);

        final NoteItem item = getItem(position);

        // Html.fromHtml removes markup and decodes entities, and toString drops any spans before
        // emoticon substitution. For example, "a&amp;b" is displayed as "a&b".
        tvNoteText.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.noteText).toString()));
        tvNoteTime.setText(item.noteTime);
        PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(v);
                DialogPage.show(mActivity, fragmentManager, item.userId,
                        item.userAccount, item.userName,
                        item.userCover, item.userAvatar);
            }
        });

        ivUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar delegates to the name's listener, so both run the same click
                // animation and open the same page.
                tvUserName.performClick();
            }
        });

        ibOptions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(ibOptions);

                // Toggles the panel: GONE becomes VISIBLE, and any other state, including
                // INVISIBLE, becomes GONE.
                if (rlOptions.getVisibility() == View.GONE) {
                    rlOptions.setVisibility(View.VISIBLE);
                } else {
                    rlOptions.setVisibility(View.GONE);
                }
            }
        });

        btOptionCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimationController.vAnimationClick(btOptionCopy);

                rlOptions.setVisibility(View.GONE);

                // Copies item.noteText as stored, that is, the string before HTML conversion and
                // emoticon substitution, not the text shown in tvNoteText.
                ClipboardController.copy(mActivity, item.noteText);
            }
        });

        return v;
    }
}
