/*
 * Implementation of ActivityAdapterBindingBinding that DataBinderMapperImpl constructs for a root
 * tagged layout/activity_adapter_binding_0: it takes the views from the root by id.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvolia.common.R;

public class ActivityAdapterBindingBindingImpl extends ActivityAdapterBindingBinding {
    public ActivityAdapterBindingBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (RecyclerView) root.findViewById(R.id.listViewFences), (SwipeRefreshLayout) root.findViewById(R.id.swipe_refresh_layout));
    }
}
