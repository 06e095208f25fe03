/*
 * Holds DialogItems together with list-wide display settings read by DialogItemAdapter and
 * PickerDialog. These are the icon size in pixels, the text size in sp, an optional text color,
 * and whether a filter box appears.
 */
package com.fenvolia.common.dialogs.picker;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.DimensionConverter;

import java.util.ArrayList;
import java.util.Collection;

public class DialogItemList extends ArrayList<DialogItem>{
    private int iconSize;
    private int textSize;
    private Integer textColor;
    private boolean filterable;

    public DialogItemList() {
        // Uses the defaults from init: a 50 dp icon and a 16 sp text size.
        this(null, null);
    }

    public DialogItemList(Collection<? extends DialogItem> collection) {
        super(collection);
        init(null, null);
    }

    public DialogItemList(Integer dpIconSize, Integer textSize) {
        init(dpIconSize, textSize);
    }

    private void init(Integer dpIconSize, Integer textSize) {
        // The icon size is given in dp and stored in pixels
        if (dpIconSize == null) {
            dpIconSize = 50;
        }
        if (textSize == null) {
            textSize = 16;
        }
        this.iconSize = DimensionConverter.dipToPixels(CommonApplication.getInstance(), dpIconSize);
        this.textSize = textSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public Integer getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public boolean isFilterable() {
        return filterable;
    }

    /**
     * Returns this so it can be chained after a constructor; filtering is off by default.
     */
    public DialogItemList setFilterable(boolean filterable) {
        this.filterable = filterable;
        return this;
    }
}
