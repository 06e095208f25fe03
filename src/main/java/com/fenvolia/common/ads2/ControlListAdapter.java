/*
 * List adapter over a list of items whose rows are item views made by a factory. A recycled row
 * is bound again to the new item instead of being made anew. The caller sets the adapter on the
 * ListView.
 */
package com.fenvolia.common.ads2;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fenvolia.common.adapters.BaseItemView;
import com.fenvolia.common.adapters.ItemViewFactory;

import java.util.List;

public class ControlListAdapter<TList extends List<TItem>, TItem, TControl extends BaseItemView<TItem, TList, TControl>> extends BaseAdapter implements ItemHandler<TList, TItem> {
    private final Activity activity;
    private final TList items;
    private final ItemViewFactory<TControl, TItem, TList> viewFactory;

    public ControlListAdapter(Activity activity, TList items, ItemViewFactory<TControl, TItem, TList> viewFactory, ListView listView) {
        this.activity = activity;
        this.items = items;
        this.viewFactory = viewFactory;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        TItem item = getItem(position);
        // Every row of this adapter comes from the same factory, so a recycled row is a TControl.
        if (convertView != null) {
            TControl control = (TControl) convertView;
            control.bindItem(item);
            return control;
        }
        return viewFactory.create(activity, item, this);
    }
}
