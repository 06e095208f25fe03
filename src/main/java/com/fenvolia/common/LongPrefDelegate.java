/*
 * Kotlin property delegate for a long in shared preferences, under a key built by PrefKeys from
 * the property, keySuffix and prefName. Every read passes through a custom getter.
 */
package com.fenvolia.common;

import android.content.Context;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class LongPrefDelegate {
    private final long defaultValue;
    private final String keySuffix;
    private final String prefName;
    private final Function1<Long,Long> customGetter;

    public final long getValue(Object thisRef, KProperty<?> property) {
        long valueFromSharedPref = SharedPrefs.getLong2((Context) CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), defaultValue);
        // CustomGetter applies to every read, including the default, but never to writes; e.g. a
        // stored 5 with a doubling getter reads as 10 while 5 stays stored.
        return customGetter.invoke(valueFromSharedPref);
    }

    public final void setValue(Object thisRef, KProperty<?> property, long value) {
        SharedPrefs.putLong((Context) CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), value);
    }

    public LongPrefDelegate(long defaultValue, String suffix, String prefName, Function1<? super Long,Long> customGetterO) {
        this.defaultValue = defaultValue;
        this.keySuffix = suffix;
        this.prefName = prefName;
        this.customGetter = (Function1<Long,Long>) customGetterO;
    }

    // Default-argument bridge: bit 1 defaults the value to 0, bit 2 the suffix to "", bit 8 the getter to identity
    public LongPrefDelegate(long defaultValue, String suffix, String prefName, Function1 customGetter, int mask, DefaultConstructorMarker marker) {
        // E.g. mask 9 gives default 0 and the identity getter; bit 4 is not read, so prefName is
        // always passed through.
        this((mask & 1) != 0 ? 0L : defaultValue, (mask & 2) != 0 ? "" : suffix, prefName, (mask & 8) != 0 ? (Function1) IdentityLongFunction.INSTANCE : customGetter);
    }
}
