/*
 * Renders option rows that are either a section title or a selectable item, chosen by isTitle.
 * Selected items get the alternate background. Items live in a private list filled by add, which
 * also forwards each item to the base adapter.
 */
package com.ralnetec.virtualworld.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralnetec.virtualworld.R;
import com.ralnetec.virtualworld.adapters.items.OptionItem;

import java.util.ArrayList;
import java.util.List;

public class OptionAdapter extends ArrayAdapter<OptionItem> {
    /**
     * Backing list read by getCount and getItem. Only add writes to it.
     */
    private List<OptionItem> arrayList = new ArrayList<>();

    public OptionAdapter(Activity activity) {
        super(activity, 0);
    }

    public void add(OptionItem object) {
        arrayList.add(object);
        super.add(object);
    }

    public int getCount() {
        return arrayList.size();
    }

    public OptionItem getItem(int index) {
        return arrayList.get(index);
    }

    /**
     * A fresh row is inflated each call, so visibility and background are set from the item every
     * time.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        v = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.ui_list_item_option2, parent, false);

        final RelativeLayout layoutTitle = v.findViewById(R.id.layoutTitle);
        final RelativeLayout layoutItem = v.findViewById(R.id.layoutItem);
        ImageView ivIcon = v.findViewById(R.id.ivIcon);
        TextView tvTitle = v.findViewById(R.id.tvTitle);
        TextView tvItem = v.findViewById(R.id.tvItem);

        final OptionItem item = getItem(position);

        // Exactly one of the two layouts is visible. Both texts and the icon are filled from the
        // item either way, and the hidden layout simply is not shown.
        layoutTitle.setVisibility(item.isTitle ? View.VISIBLE : View.GONE);
        layoutItem.setVisibility(!item.isTitle ? View.VISIBLE : View.GONE);
        // isSelected true selects list_selector2; false selects list_selector.
        layoutItem.setBackgroundResource(item.isSelected ? R.drawable.list_selector2 : R.drawable.list_selector);
        ivIcon.setImageResource(item.icon);
        tvTitle.setText(item.title);
        tvItem.setText(item.title);

        return v;
    }

    /**
     * Decodes the whole array with BitmapFactory, which returns null when the bytes are not a
     * decodable image. A null array throws when its length is read.
     */
    public Bitmap decodeToBitmap(byte[] decodedByte) {
        return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);
    }
}
