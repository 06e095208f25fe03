/*
 * Binds the cross-promotion list to a ListView, one AdView per entry; all behaviour comes from
 * ControlListAdapter.
 */
package com.fenvolia.common.ads2;

import android.app.Activity;
import android.widget.ListView;

public class AdListAdapter extends ControlListAdapter<AdList, AdItem, AdView> {
    public AdListAdapter(Activity activity, AdList items, AdViewFactory viewFactory, ListView listView) {
        super(activity, items, viewFactory, listView);
    }
}
