/*
 * Kotlin property delegate that reads and writes a string through SharedPrefs, under a key
 * PrefKeys builds from the property, keySuffix and prefName.
 */
package com.fenvolia.common;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.reflect.KProperty;

/**
 * Sets a String value to a Shared Preference
 */
public class StringPrefDelegate {
    private final String defaultValue;
    private final String keySuffix;
    private final String prefName;

    public final String getValue(Object thisRef, KProperty<?> property) {
        String valueFromPrefs = SharedPrefs.getString2(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName));
        if (valueFromPrefs == null) return defaultValue;
        // An empty string read from storage counts as missing and also yields defaultValue.
        if (valueFromPrefs.isEmpty()) return defaultValue;
        return valueFromPrefs;
    }

    public final void setValue(Object thisRef, KProperty<?> property, String value) {
        SharedPrefs.putString(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), value);
    }

    public StringPrefDelegate(String defaultValue, String keySuffix, String prefName) {
        this.defaultValue = defaultValue;
        this.keySuffix = keySuffix;
        this.prefName = prefName;
    }

    // Default-argument bridge: bit 1 defaults the value to null, bit 2 the suffix to ""
    public StringPrefDelegate(String defaultValue, String keySuffix, String prefName, int mask, DefaultConstructorMarker marker) {
        // E.g. mask 1 gives a null default, so an unset preference reads as null; mask 2 gives an
        // empty suffix.
        this((mask & 1) != 0 ? null : defaultValue, (mask & 2) != 0 ? "" : keySuffix, prefName);
    }
}
