package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.ralnetec.virtualworld.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid adapter for the media and emoticon pages of DialogMessageUpgrade: one image per cell, the
 * drawable ids given. Cells take no clicks; the grid's item listener handles them by position.
 */
public class MessageUpgradeAdapter extends ArrayAdapter<Integer> {
    private List<Integer> arrayList;

    public MessageUpgradeAdapter(Activity activity, ArrayList<Integer> listEmoticons) {
        super(activity, 0);

        this.arrayList = listEmoticons;
    }

    public int getCount() {
        return arrayList.size();
    }

    public Integer getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_emoticon, parent, false);

        ImageView ivEmoticon = v.findViewById(R.id.ivEmoticon);
        ivEmoticon.setImageResource(getItem(position));

        return v;
    }
}
