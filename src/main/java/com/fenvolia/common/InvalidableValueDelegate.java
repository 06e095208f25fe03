/*
 * ValueDelegate read as a value that can be invalidated: value gives the stored value, computing
 * it when there is none yet or it was invalidated (isValid = false); isValid is true while the
 * stored value is current.
 */
package com.fenvolia.common;

import kotlin.jvm.functions.Function0;
import kotlin.reflect.KProperty;

public final class InvalidableValueDelegate<T> extends ValueDelegate<T> {
    public InvalidableValueDelegate(Function0<? extends T> compute) {
        super(compute);
    }

    @Override
    public InvalidableValueDelegate<T> getValue(Object thisRef, KProperty<?> property) {
        return this;
    }

    public T getValue() {
        return getOrCompute();
    }

    public boolean isValid() {
        return isCurrent();
    }

    public void setValid(boolean valid) {
        setForceRefresh(!valid);
    }
}
