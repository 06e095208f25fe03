/*
 * Default string conversion for listToCsv$default. String.valueOf turns a null element into the
 * text "null" instead of throwing.
 */
package com.fenvolia.common;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ToStringFunction extends Lambda implements Function1 {
    public static final ToStringFunction INSTANCE = new ToStringFunction();

    public final String stringify(Object value) {
        return String.valueOf(value);
    }

    ToStringFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object value) {
        return stringify(value);
    }
}
