/*
 * Builds the question-and-answer rows of a user page. Each row shows the asker's avatar and name,
 * the question, and either the answer with its time or a fixed "no answer" label. Tapping the name
 * or avatar opens the asker's page through DialogPage. The row opens DialogAnswer only when the
 * page being viewed, as read from DialogPage, belongs to the signed-in user from UserSigned. Items
 * enter through add(), which keeps a private list in step with ArrayAdapter's own.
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
import com.ralnetec.virtualworld.adapters.items.AskAnsItem;
import com.ralnetec.virtualworld.dialogs.DialogAnswer;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.messages.EmoticonsCode;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.settings.UserSigned;
import com.hoangcaodevsdk.controllers.AnimationController;
import com.hoangcaodevsdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the question-and-answer rows of a user page. The user shown is the asker. Only
 * items passed through add() are counted and shown.
 */
public class AskAnsAdapter extends ArrayAdapter<AskAnsItem> {
    /**
     * Backing list read by getCount and getItem; add also mirrors each item into ArrayAdapter's
     * list.
     */
    private List<AskAnsItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    /**
     * Needed to show DialogPage and DialogAnswer from the row's click handlers.
     */
    private FragmentManager fragmentManager;

    public AskAnsAdapter(Activity activity, FragmentManager fragmentManager) {
        // Resource 0, because getView inflates its own row layout.
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(AskAnsItem object) {
        arrayList.add(object);
        // ArrayAdapter.add refreshes the list by default after each item.
        super.add(object);
    }

    public int getCount() {
        // Counts only the private list filled by add().
        return arrayList.size();
    }

    public AskAnsItem getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // Each call inflates a fresh row, so a click listener set for an earlier item never
        // remains on this one.
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_askans, parent, false);

        View layoutAskAnsItem = v.findViewById(R.id.layoutAskAnsItem);
        ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
        final TextView tvUserName = v.findViewById(R.id.tvUserName);
        TextView tvAaQuestion = v.findViewById(R.id.tvAaQuestion);
        TextView tvAaTimeAsk = v.findViewById(R.id.tvAaTimeAsk);
        TextView tvAaAnswer = v.findViewById(R.id.tvAaAnswer);
        TextView tvAaTimeAnswer = v.findViewById(R.id.tvAaTimeAnswer);

        final AskAnsItem item = getItem(position);
        // TextUtils.isStringNull decides whether an answer exists; the visibility and text choices
        // below follow from it.
        boolean isAnswered = !TextUtils.isStringNull(item.aaAnswer);

        PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
        tvUserName.setText(item.userName);
        // The question is first turned from HTML into plain text and then passed to
        // EmoticonsCode.getSmiledText, which renders emoticon codes; the answer below is handled
        // the same way.
        tvAaQuestion.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.aaQuestion).toString()));
        tvAaTimeAsk.setText(item.aaTimeAsk);
        // An unanswered question shows a fixed label and no answer time.
        if (isAnswered) {
            tvAaAnswer.setText(EmoticonsCode.getSmiledText(mActivity, Html.fromHtml(item.aaAnswer).toString()));
        } else {
            tvAaAnswer.setText(mActivity.getString(R.string.adapterNoAnswer));
        }
        // The answer time is always set but is hidden when there is no answer, so an unanswered
        // row shows no time.
        tvAaTimeAnswer.setText(item.aaTimeAnswer);
        tvAaTimeAnswer.setVisibility(isAnswered ? View.VISIBLE : View.GONE);

        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A userId equal to the text "null" has no page.
                if (!item.userId.equals("null")) {
                    // The click animation runs only when a page will open, so taps on a "null"
                    // user give no feedback.
                    AnimationController.vAnimationClick(v);
                    DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar);
                }
            }
        });

        ivUserAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The avatar reuses the name's handler, so the "null" check and the page opening
                // live in one place.
                tvUserName.performClick();
            }
        });

        // Only the page owner answers, so the row opens the answer dialog on the signed-in user's
        // own page alone.
        if (DialogPage.getUserId(mActivity).equals(UserSigned.getUserId(mActivity))) {
            // The dialog gets aaId together with the question, the current answer and the ask
            // time, so it can show the existing answer for that one question.
            layoutAskAnsItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogAnswer.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                            item.userCover, item.userAvatar, item.aaId, item.aaQuestion, item.aaAnswer,
                            item.aaTimeAsk);
                }
            });
        }

        // Rows on other users' pages come back without a row listener, so tapping them does
        // nothing.
        return v;
    }
}
