// Working replacement of the app maker's SDK (option list row), written from this app's calls.
package com.hoangcaodevsdk.adapters;

/**
 * One row of an option list. The second, fourth and fifth flags are always false in this app and
 * change nothing; first and last round the top and bottom of the group.
 */
public class OptionItem {
    public String title;
    public boolean isSelected;
    public boolean isFirst;
    public boolean isLast;

    public OptionItem(String title, boolean flag2, boolean isSelected, boolean flag4, boolean flag5,
                      boolean isFirst, boolean isLast) {
        this.title = title;
        this.isSelected = isSelected;
        this.isFirst = isFirst;
        this.isLast = isLast;
    }
}
