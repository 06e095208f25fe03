/*
 * Exposes the boolean preference config_notify_action_errors through a static getter and setter
 * that both go through one BooleanPrefDelegate. Each passes the single delegatedProperties entry,
 * so the array and the delegate must stay in step.
 */
package com.fenvolia.common.tasker;

import com.fenvolia.common.BooleanPrefDelegate;

import kotlin.jvm.internal.MutablePropertyReference0Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class UtilKt {
    static final KProperty[] delegatedProperties = new KProperty[] {Reflection.mutableProperty0(new MutablePropertyReference0Impl(Reflection.getOrCreateKotlinPackage(UtilKt.class, "Fenvolia_release"), "notifyTaskerActionErrors", "getNotifyTaskerActionErrors()Z"))};
    private final static BooleanPrefDelegate notifyTaskerActionErrorsDelegate = new BooleanPrefDelegate(true, null, "config_notify_action_errors", 2, null);

   public final static boolean getNotifyTaskerActionErrors() {
        return notifyTaskerActionErrorsDelegate.getValue(null, delegatedProperties[0]);
    }

   public final static void setNotifyTaskerActionErrors(boolean value) {
        notifyTaskerActionErrorsDelegate.setValue(null, delegatedProperties[0], value);
    }
}
