/*
 * Binding of layout control_bottom_sheet_option_with_binding, as the data-binding compiler would
 * generate it: one row of the item-action bottom sheet, an icon (imageView) and a label
 * (textViewName), filled by BottomSheetAdapter. The layout has no variables.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ControlBottomSheetOptionWithBindingBinding extends ViewDataBinding {
    public final ImageView imageView;
    public final TextView textViewName;

    protected ControlBottomSheetOptionWithBindingBinding(DataBindingComponent bindingComponent, View root, int localFieldCount, ImageView imageView, TextView textViewName) {
        super(bindingComponent, root, localFieldCount);
        this.imageView = imageView;
        this.textViewName = textViewName;
    }
}
