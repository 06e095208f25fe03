/*
 * Makes one AdView per cross-promotion entry for AdListAdapter.
 */
package com.fenvolia.common.ads2;

import android.app.Activity;

import com.fenvolia.common.adapters.ItemViewFactory;

public class AdViewFactory implements ItemViewFactory<AdView, AdItem, AdList> {
    @Override
    public AdView create(Activity activity, AdItem item, ItemHandler<AdList, AdItem> itemHandler) {
        // ControlListAdapter calls this only when no recycled row is offered; the new AdView
        // inflates its two-line layout and binds the entry in its constructor.
        return new AdView(activity, item, itemHandler);
    }
}
