/*
 * Kotlin property delegate for a value computed on demand. The property is the delegate itself
 * (getValue returns it), so callers read the value through getOrCompute, which runs the function
 * on the first read and again on the first read after setForceRefresh(true); other reads return
 * the stored value.
 */
package com.fenvolia.common;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public class ValueDelegate<T> {
    private final Function0<? extends T> compute;
    private T value;
    private boolean computed;
    private boolean forceRefresh;

    public ValueDelegate(Function0<? extends T> compute) {
        this.compute = compute;
    }

    public ValueDelegate<T> getValue(Object thisRef, KProperty<?> property) {
        return this;
    }

    public final T getOrCompute() {
        if (!computed || forceRefresh) {
            value = compute.invoke();
            computed = true;
            forceRefresh = false;
        }
        return value;
    }

    public final void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    /**
     * True when a value has been computed and no new computation is pending.
     */
    final boolean isCurrent() {
        return computed && !forceRefresh;
    }
}
