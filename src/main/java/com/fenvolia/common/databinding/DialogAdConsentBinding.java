/*
 * Binding of layout dialog_ad_consent, as the data-binding compiler would generate it. It is only
 * registered in DataBinderMapperImpl: no code reads a view of it and the layout has no variables,
 * so it holds just the root.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

public abstract class DialogAdConsentBinding extends ViewDataBinding {
    protected DialogAdConsentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        super(bindingComponent, root, localFieldCount);
    }
}
