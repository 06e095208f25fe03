/*
 * Implementation of ControlSelectedImageBinding that DataBinderMapperImpl constructs for a root
 * tagged layout/control_selected_image_0: it takes the views from the root by id.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;

public class ControlSelectedImageBindingImpl extends ControlSelectedImageBinding {
    public ControlSelectedImageBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (ImageView) root.findViewById(R.id.imageView), (TextView) root.findViewById(R.id.textViewPath));
    }
}
