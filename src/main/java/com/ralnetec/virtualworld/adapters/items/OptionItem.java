/*
 * Describes one entry of an options list: an int icon, a title, and flags that mark header rows
 * and the selected row.
 */
package com.ralnetec.virtualworld.adapters.items;

public class OptionItem {
    public int icon;
    public String title;
    public boolean isTitle;
    public boolean isSelected;

    public OptionItem(int icon, String title, boolean isTitle, boolean isSelected)
    {
        this.icon = icon;
        this.title = title;
        this.isTitle = isTitle;
        this.isSelected = isSelected;
    }
}
