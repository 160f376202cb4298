/*
 * Fills a list with user rows showing avatar, name, account, a gender mark and an optional
 * distance, each built fresh from ui_list_item_user. The adapter keeps its own list beside
 * ArrayAdapter's: add() fills both, but getCount and getItem read only its own, so that list
 * decides what the ListView shows. Tapping a row passes that item's user fields and the activity's
 * FragmentManager to DialogPage.show.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.UserItem;
import com.ralnetec.virtualworld.dialogs.DialogPage;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.hoangcaodevsdk.utils.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for user rows (people, friends, followers). A tap anywhere on the row opens the
 * user's page. Only items passed through add() are counted and shown.
 */
public class UserAdapter extends ArrayAdapter<UserItem> {
    /**
     * Holds the items given to add(); getCount and getItem use only this list, so valid positions
     * run from 0 to its size minus one.
     */
    private List<UserItem> arrayList = new ArrayList<>();

    private Activity mActivity;
    private FragmentManager fragmentManager;

    /**
     * Resource 0 is passed because getView inflates its own layout and never falls back to
     * ArrayAdapter's default row.
     */
    public UserAdapter(Activity activity, FragmentManager fragmentManager) {
        super(activity, 0);

        this.mActivity = activity;
        this.fragmentManager = fragmentManager;
    }

    public void add(UserItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public UserItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * Inflates a new row on every call and ignores convertView, so no state carries over from
     * another user; that is why a hidden gender mark or distance never has to be made visible
     * again.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_user, parent, false);

        View layoutUserItem = v.findViewById(R.id.layoutUserItem);
        ImageView ivUserAvatar = v.findViewById(R.id.ivUserAvatar);
        TextView tvUserName = v.findViewById(R.id.tvUserName);
        TextView tvUserAccount = v.findViewById(R.id.tvUserAccount);
        ImageView ivUserGender = v.findViewById(R.id.ivUserGender);
        TextView tvUserDistance = v.findViewById(R.id.tvUserDistance);

        // Final so the click listener keeps this row's user.
        final UserItem item = getItem(position);

        PhotoLoader.loadAvatarCircle(item.userAvatar, ivUserAvatar, mActivity);
        tvUserName.setText(item.userName);
        tvUserAccount.setText(item.userAccount);
        // Gender is the 1-based position in genderArrayValue: 1 male, 2 female, anything else
        // shows no mark.
        if (item.userGender == 1 || item.userGender == 2) {
            ivUserGender.setImageResource(item.userGender == 1 ? R.drawable.ic_small_boy_selected : R.drawable.ic_small_girl_selected);
        } else {
            ivUserGender.setVisibility(View.GONE);
        }
        // Only the nearby lists send a distance.
        tvUserDistance.setText(item.userDistance);
        tvUserDistance.setVisibility(TextUtils.isStringNull(item.userDistance) ? View.GONE : View.VISIBLE);

        layoutUserItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogPage.show(mActivity, fragmentManager, item.userId, item.userAccount, item.userName,
                        item.userCover, item.userAvatar);
            }
        });

        return v;
    }
}
