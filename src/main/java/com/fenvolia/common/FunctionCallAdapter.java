/*
 * Adapts a Kotlin one-argument function to ThrowingFunction so that listToCsv can hand it to Util;
 * the result is cast to T unchecked.
 */
package com.fenvolia.common;

import com.fenvolia.common.callback.ThrowingFunction;

import kotlin.jvm.functions.Function1;

final class FunctionCallAdapter<T, TT> implements ThrowingFunction<TT, T> {
    private final Function1 function;

    @Override
    public final T call(TT t) {
        return (T) this.function.invoke(t);
    }

    FunctionCallAdapter(Function1 function) {
        this.function = function;
    }
}
