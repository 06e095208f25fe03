/*
 * Binding of layout control_selected_image, as the data-binding compiler would generate it: one
 * cell of the image list, the image (imageView) and its path (textViewPath), filled by
 * SelectedImageAdapter. The layout has no variables.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ControlSelectedImageBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final TextView textViewPath;

    protected ControlSelectedImageBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView imageView, TextView textViewPath) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.textViewPath = textViewPath;
    }
}
