/*
 * Holds the optional package that a compatibility query is addressed to; a null or empty name
 * leaves the broadcast untargeted.
 */
package com.fenvolia.autoapps;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class CompatibilityArgs extends AutoAppsArgs {

    public CompatibilityArgs(
            String packageName
    ) {
        this.packageName = packageName;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    private final String packageName;

    // Kotlin default-argument constructor: bit 0 of the mask means packageName was omitted
    public CompatibilityArgs(String packageName, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? (String)null : packageName);
    }

    /**
     * The no-argument form gives a null package, so a query built with it is broadcast without an
     * explicit target.
     */
    public CompatibilityArgs() {
        this((String)null, 1, (DefaultConstructorMarker)null);
    }

}
