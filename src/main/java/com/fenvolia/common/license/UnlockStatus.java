/*
 * Immutable result of a license check: an UnlockStatusResult plus an optional message, with
 * equality by value. A shared FACTORY builds the common case through createLicensed, a Licensed
 * status with no message. ServiceCheckLicense posts these on the EventBus and turns them into the
 * result of its Single.
 */
package com.fenvolia.common.license;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UnlockStatus {
    private final UnlockStatusResult status;
    private final String errorMessage;

    public UnlockStatus(UnlockStatusResult status, String errorMessage) {
        // status must be non-null and is checked here; errorMessage may be null.
        Intrinsics.checkParameterIsNotNull(status, "status");
        this.status = status;
        this.errorMessage = errorMessage;
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }

        public final UnlockStatus createLicensed() {
            return new UnlockStatus(UnlockStatusResult.Licensed, null);
        }
    }

    /**
     * Assigned once, in the static initializer below.
     */
    public static final Factory FACTORY;

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UnlockStatus) {
                UnlockStatus other = (UnlockStatus) o;
                if (Intrinsics.areEqual(this.status, other.status) && Intrinsics.areEqual((Object) this.errorMessage, (Object) other.errorMessage)) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    static {
        FACTORY = new UnlockStatus.Factory((DefaultConstructorMarker) null);
    }

    @Override
    public int hashCode() {
        UnlockStatusResult status = this.status;
        // Example: a null status and a null message give 0 * 31 + 0 = 0. Equal statuses and
        // messages always give equal hashes, in line with equals.
        int result = (status != null ? status.hashCode() : 0) * 31;
        String errorMessage = this.errorMessage;
        return result + (errorMessage != null ? errorMessage.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UnlockStatus(status=" + this.status + ", errorMessage=" + this.errorMessage + ")";
    }
}
