/*
 * Implementation of ActivitySelectImagesBinding that DataBinderMapperImpl constructs for a root
 * tagged layout/activity_select_images_0: it takes the views from the root by id.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.fenvolia.common.R;

public class ActivitySelectImagesBindingImpl extends ActivitySelectImagesBinding {
    public ActivitySelectImagesBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (Button) root.findViewById(R.id.buttonAdd), (RecyclerView) root.findViewById(R.id.recyclerView));
    }
}
