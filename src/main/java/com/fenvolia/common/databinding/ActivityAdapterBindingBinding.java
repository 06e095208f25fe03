/*
 * Binding of layout activity_adapter_binding, as the data-binding compiler would generate it: the
 * default screen of ViewModelListActivity, a list (listViewFences) inside a pull-to-refresh layout
 * (swipe_refresh_layout). The activity finds both by id; the layout has no variables.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class ActivityAdapterBindingBinding extends ViewDataBinding {
    public final RecyclerView listViewFences;
    public final SwipeRefreshLayout swipeRefreshLayout;

    protected ActivityAdapterBindingBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, RecyclerView listViewFences, SwipeRefreshLayout swipeRefreshLayout) {
        super(bindingComponent, root, localFieldCount);
        this.listViewFences = listViewFences;
        this.swipeRefreshLayout = swipeRefreshLayout;
    }
}
