/*
 * Kotlin property delegate that reads and writes a float through SharedPrefs, under a key PrefKeys
 * builds from the property, keySuffix and prefName.
 */
package com.fenvolia.common;

import kotlin.reflect.KProperty;

/**
 * Sets a Float value to a Shared Preference
 */
public final class FloatPrefDelegate {
    private final float defaultValue;
    private final String keySuffix;
    private final String prefName;

    public final float getValue(Object thisRef, KProperty<?> property) {
        // Storage is read on every get with no cache, and defaultValue is passed along for
        // SharedPrefs to fall back on.
        return SharedPrefs.getFloat(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), defaultValue);
    }

    public final void setValue(Object thisRef, KProperty<?> property, float value) {
        SharedPrefs.putFloat(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), value);
    }

    public FloatPrefDelegate(float defaultValue, String keySuffix, String prefName) {
        this.defaultValue = defaultValue;
        this.keySuffix = keySuffix;
        this.prefName = prefName;
    }
}
