/*
 * Implementation of ControlBottomSheetOptionWithBindingBinding that DataBinderMapperImpl
 * constructs for a root tagged layout/control_bottom_sheet_option_with_binding_0: it takes the
 * views from the root by id.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvolia.common.R;

public class ControlBottomSheetOptionWithBindingBindingImpl extends ControlBottomSheetOptionWithBindingBinding {
    public ControlBottomSheetOptionWithBindingBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0, (ImageView) root.findViewById(R.id.imageView), (TextView) root.findViewById(R.id.textViewName));
    }
}
