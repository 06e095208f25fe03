/*
 * Boolean property delegate backed by a stored marker under a PrefKeys key. The marker is written
 * on the first read, and the initialized field keeps later reads in the same object from touching
 * storage.
 */
package com.fenvolia.common;

import kotlin.reflect.KProperty;

public final class OnceFlagDelegate {
    private final String keySuffix;
    private final String prefName;
    /**
     * Once set, every read returns false without touching storage.
     */
    private boolean initialized;

    // True only on the first read ever: the flag is then stored in the preferences
    public final boolean getValue(Object thisRef, KProperty<?> property) {
        try {
            boolean returnValue;
            if (this.initialized) {
                return false;
            } else {
                CommonApplication instance = CommonApplication.getInstance();
                String prefForNameSuffix = PrefKeys.Companion.getKey(property, this.keySuffix, this.prefName);
                // On a fresh install the stored value is false, so true is written and the read
                // returns true; after a restart, a new delegate finds true and returns false.
                this.initialized = SharedPrefs.getBooleanOrDefault(instance, prefForNameSuffix, false);
                if (!this.initialized) {
                    SharedPrefs.putBoolean(instance, prefForNameSuffix, true);
                }
                returnValue = this.initialized;
            }
            return !returnValue;
        } finally {
            // This runs even when a storage call throws, so the delegate never reads storage again
            // afterwards.
            this.initialized = true;
        }
    }

    public OnceFlagDelegate(String keySuffix, String prefName) {
        this.keySuffix = keySuffix;
        this.prefName = prefName;
    }
}
