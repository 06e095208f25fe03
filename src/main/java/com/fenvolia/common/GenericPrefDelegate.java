/*
 * Kotlin property delegate that stores a value of any class in shared preferences. The key is
 * built by PrefKeys from the property, keySuffix and prefName, and an optional in-memory cache
 * holds the last value.
 */
package com.fenvolia.common;

import kotlin.reflect.KProperty;

public final class GenericPrefDelegate<T> {
    private final Class<T> valueClass;
    private final T defaultValue;
    private final boolean useCache;
    private final String keySuffix;
    private final String prefName;
    private T cachedValue;

    public final T getValue(Object thisRef, KProperty<?> property) {
        // A null cache always re-reads, so a missing preference is looked up on every get; with
        // useCache off, every get reads storage.
        if (cachedValue == null || !useCache) {
            cachedValue = SharedPrefs.getObject(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), valueClass);
        }
        T ownCachedValue = cachedValue;
        // A stored null falls back to defaultValue, which is never written back.
        return ownCachedValue == null ? defaultValue : ownCachedValue;
    }

    public final void setValue(Object thisRef, KProperty<?> property, T value) {
        // The cache is updated before the write, so the next get returns this value whenever the
        // cache is in use.
        cachedValue = value;
        SharedPrefs.putObject(CommonApplication.getInstance(), PrefKeys.Companion.getKey(property, keySuffix, prefName), value);
    }

    public GenericPrefDelegate(Class<T> valueClass, T defaultValue, boolean useCache, String keySuffix, String prefName) {
        this.valueClass = valueClass;
        this.defaultValue = defaultValue;
        this.useCache = useCache;
        this.keySuffix = keySuffix;
        this.prefName = prefName;
    }
}
