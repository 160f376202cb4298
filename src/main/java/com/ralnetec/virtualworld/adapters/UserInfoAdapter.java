/*
 * Fills the user page's info list: each row is a freshly inflated ui_list_item_user_info layout
 * showing one item's userInfo text, and rows come only from the adapter's own list, which add()
 * fills alongside ArrayAdapter's.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.UserInfoItem;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for the info lines of a user page: one text per row, no clicks. Only items passed
 * through add() are counted and shown.
 */
public class UserInfoAdapter extends ArrayAdapter<UserInfoItem> {
    private List<UserInfoItem> arrayList = new ArrayList<>();

    public UserInfoAdapter(Activity activity) {
        // Resource 0, because getView builds every row itself.
        super(activity, 0);
    }

    public void add(UserInfoItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public UserInfoItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * convertView is ignored, so each call inflates a new row; getItem throws
     * IndexOutOfBoundsException for a position outside the items added.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_user_info, parent, false);

        TextView tvUserInfo = v.findViewById(R.id.tvUserInfo);
        tvUserInfo.setText(getItem(position).userInfo);

        return v;
    }
}
