/*
 * Immutable success flag returned by notification handlers.
 */
package com.fenvolia.common8;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class NotificationResult {
    private final boolean success;

    public NotificationResult(boolean success) {
        this.success = success;
    }

    /**
     * Bit 0 of defaultsMask replaces success with false, which is how the no-argument constructor
     * yields an unsuccessful result.
     */
    public NotificationResult(boolean success, int defaultsMask, DefaultConstructorMarker marker) {
        this((defaultsMask & 1) != 0 ? false : success);
    }

    public final boolean getSuccess() {
        return this.success;
    }

    public NotificationResult() {
        this(false, 1, null);
    }
}
