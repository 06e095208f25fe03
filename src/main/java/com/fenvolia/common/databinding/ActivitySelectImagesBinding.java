/*
 * Binding of layout activity_select_images, as the data-binding compiler would generate it: the
 * image list (recyclerView) of ActivitySelectImages and its button (buttonAdd). The layout has no
 * variables.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

public abstract class ActivitySelectImagesBinding extends ViewDataBinding {
    public final Button buttonAdd;
    public final RecyclerView recyclerView;

    protected ActivitySelectImagesBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, Button buttonAdd, RecyclerView recyclerView) {
        super(bindingComponent, root, localFieldCount);
        this.buttonAdd = buttonAdd;
        this.recyclerView = recyclerView;
    }
}
