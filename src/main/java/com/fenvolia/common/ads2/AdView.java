/*
 * Row view for one cross-promotion entry: the app's name over its description (the platform's
 * two-line list item). It keeps the entry it shows, so a tap can open the app's store page.
 */
package com.fenvolia.common.ads2;

import android.app.Activity;
import android.widget.TextView;

import com.fenvolia.common.adapters.BaseItemView;

public class AdView extends BaseItemView<AdItem, AdList, AdView> {
    private AdItem item;

    public AdView(Activity activity, AdItem item, ItemHandler<AdList, AdItem> itemHandler) {
        super(activity, item, itemHandler);
    }

    @Override
    protected int getLayoutResId() {
        return android.R.layout.simple_list_item_2;
    }

    @Override
    public void bindItem(AdItem item) {
        this.item = item;
        ((TextView) findViewById(android.R.id.text1)).setText(item.getName());
        ((TextView) findViewById(android.R.id.text2)).setText(item.getDesc());
    }

    public AdItem getItem() {
        return item;
    }
}
