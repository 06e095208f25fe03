/*
 * Implementation of DialogAdConsentBinding that DataBinderMapperImpl constructs for a root tagged
 * layout/dialog_ad_consent_0.
 */
package com.fenvolia.common.databinding;

import android.databinding.DataBindingComponent;
import android.view.View;

public class DialogAdConsentBindingImpl extends DialogAdConsentBinding {
    public DialogAdConsentBindingImpl(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
    }
}
