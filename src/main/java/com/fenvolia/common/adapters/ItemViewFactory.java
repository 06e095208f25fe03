/*
 * Makes the view for one list item; used by ControlListAdapter.
 */
package com.fenvolia.common.adapters;

import android.app.Activity;

import com.fenvolia.common.ads2.ItemHandler;

public interface ItemViewFactory<TControl, TItem, TList> {
    TControl create(Activity activity, TItem item, ItemHandler<TList, TItem> itemHandler);
}
