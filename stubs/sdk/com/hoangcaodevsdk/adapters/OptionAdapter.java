// Working replacement of the app maker's SDK (option list adapter), written from this app's calls.
package com.hoangcaodevsdk.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Rows in add() order, one plain text row per item, built in code. The selected row is tinted;
 * the group's first and last rows get rounded outer corners. Rows take no clicks themselves, so
 * the list's item click gets them.
 */
public class OptionAdapter extends ArrayAdapter<OptionItem> {

    public OptionAdapter(Activity activity) {
        super(activity, 0);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) convertView;
        if (row == null) {
            row = new TextView(getContext());
            int padding = dp(16);
            row.setPadding(padding, padding, padding, padding);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            row.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        OptionItem item = getItem(position);
        row.setText(item.title);
        row.setTextColor(item.isSelected ? Color.WHITE : Color.rgb(0x33, 0x33, 0x33));

        GradientDrawable background = new GradientDrawable();
        background.setColor(item.isSelected ? Color.rgb(0x1E, 0x88, 0xE5) : Color.WHITE);
        float top = item.isFirst ? dp(8) : 0, bottom = item.isLast ? dp(8) : 0;
        background.setCornerRadii(new float[]{top, top, top, top, bottom, bottom, bottom, bottom});
        row.setBackgroundDrawable(background);
        return row;
    }

    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }
}
