/*
 * View for one list item: inflates the subclass's layout into itself and binds the item once.
 * A list adapter may bind a recycled view again to another item through bindItem.
 */
package com.fenvolia.common.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.fenvolia.common.ads2.ItemHandler;

public abstract class BaseItemView<TItem, TList, TControl> extends FrameLayout {
    protected final Activity activity;

    public BaseItemView(Activity activity, TItem item, ItemHandler<TList, TItem> itemHandler) {
        super(activity);
        this.activity = activity;
        LayoutInflater.from(activity).inflate(getLayoutResId(), this, true);
        bindItem(item);
    }

    protected abstract int getLayoutResId();

    public abstract void bindItem(TItem item);
}
