/*
 * Shows app and game rows in a list, each with icon, name, info, view count and time. Items enter
 * through add(), which keeps a private list in step with ArrayAdapter's own. getCount and getItem
 * read only that private list. A tap on a row first reports the view to the server on a separate
 * thread, then opens the app's store page by package name.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.AppItem;
import com.ralnetec.virtualworld.photos.PhotoLoader;
import com.ralnetec.virtualworld.servers.connects.App;
import com.hoangcaodevsdk.controllers.IntentController;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter for app and game rows. A tap counts a view on the server and opens the app's store
 * page. Only items passed through add() are counted and shown.
 */
public class AppAdapter extends ArrayAdapter<AppItem> {
    /**
     * Backing list read by getCount and getItem; add also mirrors each item into ArrayAdapter's
     * list.
     */
    private List<AppItem> arrayList = new ArrayList<>();

    /**
     * Held for loading photos, reading strings and opening the store URL from click handlers.
     */
    private Activity mActivity;

    public AppAdapter(Activity activity) {
        // Resource 0, because getView inflates its own row layout and never uses a default one.
        super(activity, 0);

        this.mActivity = activity;
    }

    public void add(AppItem object) {
        arrayList.add(object);
        // ArrayAdapter.add notifies the list of the change by default, so the view refreshes after
        // each added item.
        super.add(object);
    }

    public int getCount() {
        // Counts the private list, so items added to ArrayAdapter by any path other than this
        // add() never show.
        return arrayList.size();
    }

    public AppItem getItem(int index) {
        return arrayList.get(index);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // A new row is inflated on every call, so no text or listener from an earlier item carries
        // over.
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_app, parent, false);

        View layoutAppItem = v.findViewById(R.id.layoutAppItem);
        ImageView ivAppAvatar = v.findViewById(R.id.ivAppAvatar);
        TextView tvAppName = v.findViewById(R.id.tvAppName);
        TextView tvAppInfo = v.findViewById(R.id.tvAppInfo);
        TextView tvAppCountView = v.findViewById(R.id.tvAppCountView);
        TextView tvAppTime = v.findViewById(R.id.tvAppTime);

        final AppItem item = getItem(position);

        PhotoLoader.loadPhoto(item.appAvatar, ivAppAvatar, mActivity);
        tvAppName.setText(item.appName);
        tvAppInfo.setText(item.appInfo);
        // The count is put into the adapterFormatCountView string resource through String.format.
        tvAppCountView.setText(String.format(mActivity.getString(R.string.adapterFormatCountView), item.appCountView));
        tvAppTime.setText(item.appTime);

        layoutAppItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view count is sent in the background; the reply is not needed.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        App.update(mActivity, item.appId);
                    }
                }).start();
                IntentController.vOpenUrl(mActivity, "market://details?id=" + item.appPackage);
            }
        });

        return v;
    }
}
