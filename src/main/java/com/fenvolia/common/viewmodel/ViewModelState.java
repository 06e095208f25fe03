/*
 * Base view state whose error message is held in a ConsumableValue, so getError returns a pending
 * message once and then null until a new one is stored.
 */
package com.fenvolia.common.viewmodel;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

/**
 * Base view model state class
 */
public abstract class ViewModelState {
    /**
     * Index 0 describes the error property and is what getError passes as the property argument,
     * which ConsumableValue ignores.
     */
    static final KProperty[] delegatedProperties = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(
            Reflection.getOrCreateKotlinClass(ViewModelState.class), "error",
            "getError()Lcom/fenvolia/common/viewmodel/ViewStateMessage;"))};
    private final ConsumableValue<ViewStateMessage> errorDelegate = new ConsumableValue<>();

    public final ViewStateMessage getError() {
        return errorDelegate.getValue(this, delegatedProperties[0]);
    }

}
