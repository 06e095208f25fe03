/*
 * Default read transform for LongPrefDelegate. Any Number is narrowed to long and returned boxed
 * as a Long, so Integer 5 comes back as Long 5.
 */
package com.fenvolia.common;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class IdentityLongFunction extends Lambda implements Function1 {
    public static final IdentityLongFunction INSTANCE = new IdentityLongFunction();

    public final long identity(long l) {
        return l;
    }

    IdentityLongFunction() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        return Long.valueOf(identity(((Number) obj).longValue()));
    }
}
