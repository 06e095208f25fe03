/*
 * Bundles what startActivityRx needs for one launch. The request code tags the fragment and
 * matches the result, and the target decides how createIntent builds the intent. convertResults
 * turns a returned intent into TResult. defaultResult is returned by getCancelResult, so a null
 * default makes an OK result without data an error instead of a value.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class StartActivityArgs<TResult> {
    private final int requestCode;
    private final ActivityTarget target;
    private final Function1<Intent, TResult> convertResults;
    private final TResult defaultResult;

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final ActivityTarget getTarget() {
        return this.target;
    }

    public final Function1<Intent, TResult> getConvertResults() {
        return this.convertResults;
    }

    public final TResult getDefaultResult() {
        return this.defaultResult;
    }

    public StartActivityArgs(int requestCode, ActivityTarget activityStarter, Function1<? super Intent, ? extends TResult> convertResults, TResult defaultResult) {
        Intrinsics.checkParameterIsNotNull(activityStarter, "activityStarter");
        Intrinsics.checkParameterIsNotNull(convertResults, "convertResults");
        this.requestCode = requestCode;
        this.target = activityStarter;
        this.convertResults = (Function1<Intent, TResult>)convertResults;
        this.defaultResult = defaultResult;
    }

    // Kotlin default-arguments constructor: bit 8 of the mask makes the default result null
    public StartActivityArgs(int requestCode, ActivityTarget activityStarter, Function1 convertResults, Object defaultResult, int mask, kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
        // Example: mask 9 has bit 8 set, so the default becomes null, while mask 1 keeps the
        // passed default.
        this(requestCode, activityStarter, convertResults, (TResult) ((mask & 8) != 0 ? null : defaultResult));
    }

    public StartActivityArgs(int requestCode, Intent intent, Function1<? super Intent, ? extends TResult> convertResults, TResult defaultResult) {
        // Convenience form that wraps the intent in an IntentTarget and delegates to the main
        // constructor.
        this(requestCode, new IntentTarget(intent), convertResults, defaultResult);
    }

}
