/*
 * Kotlin property delegate for a boolean in shared preferences, under a key that PrefKeys builds
 * from the property, keySuffix and prefName.
 */
package com.fenvolia.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

public final class BooleanPrefDelegate {
    private final boolean defaultValue;
    private final String keySuffix;
    private final String prefName;

    public final boolean getValue(Object thisRef, KProperty<?> property) {
        // There is no caching: every read goes to storage, and defaultValue is handed to
        // SharedPrefs as the fallback.
        return SharedPrefs.getBooleanOrDefault(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, boolean value) {
        SharedPrefs.putBoolean(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), value);
    }

    public BooleanPrefDelegate(boolean defaultValue, String keySuffix, String prefName) {
        this.defaultValue = defaultValue;
        this.keySuffix = keySuffix;
        this.prefName = prefName;
    }

    // Default-argument bridge: bit 1 defaults the value to false, bit 2 the suffix to ""
    public BooleanPrefDelegate(boolean defaultValue, String keySuffix, String prefName, int mask, DefaultConstructorMarker marker) {
        // E.g. mask 3 gives default false and an empty suffix; prefName has no default and is
        // always passed through.
        this((mask & 1) != 0 ? false : defaultValue, (mask & 2) != 0 ? "" : keySuffix, prefName);
    }
}
