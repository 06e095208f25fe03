/*
 * Wraps a caller-built intent; ActivityStartRxKt launches it exactly as given, adding no extras or
 * component.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;

import kotlin.jvm.internal.Intrinsics;

public final class IntentTarget extends ActivityTarget {
    private final Intent intent;

    public final Intent getIntent() {
        return this.intent;
    }

    public IntentTarget(Intent intent) {
        super(null);
        Intrinsics.checkParameterIsNotNull(intent, "intent");
        this.intent = intent;
    }
}
