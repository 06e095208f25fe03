/*
 * Bundles what startActivityRx needs for one launch. The request code tags the fragment and
 * matches the result, and the target decides how createIntent builds the intent. convertResults
 * turns a returned intent into TResult. defaultResult is returned by getCancelResult, so a null
 * default makes an OK result without data an error instead of a value.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;

import kotlin.a.a.b;
import kotlin.a.b.j;

public final class StartActivityArgs<TResult> {
    private final int requestCode;
    private final ActivityTarget target;
    private final b<Intent, TResult> convertResults;
    private final TResult defaultResult;

    public final int getRequestCode() {
        return this.requestCode;
    }

    public final ActivityTarget getTarget() {
        return this.target;
    }

    public final b<Intent, TResult> getConvertResults() {
        return this.convertResults;
    }

    public final TResult getDefaultResult() {
        return this.defaultResult;
    }

    public StartActivityArgs(int requestCode, ActivityTarget activityStarter, b<? super Intent, ? extends TResult> convertResults, TResult defaultResult) {
        j.b(activityStarter, "activityStarter");
        j.b(convertResults, "convertResults");
        this.requestCode = requestCode;
        this.target = activityStarter;
        this.convertResults = (b<Intent, TResult>)convertResults;
        this.defaultResult = defaultResult;
    }

    // Kotlin default-arguments constructor: bit 8 of the mask makes the default result null
    public StartActivityArgs(int requestCode, ActivityTarget activityStarter, b convertResults, Object defaultResult, int mask, kotlin.a.b.g constructorMarker) {
        // Example: mask 9 has bit 8 set, so the default becomes null, while mask 1 keeps the
        // passed default.
        this(requestCode, activityStarter, convertResults, (TResult) ((mask & 8) != 0 ? null : defaultResult));
    }

    public StartActivityArgs(int requestCode, Intent intent, b<? super Intent, ? extends TResult> convertResults, TResult defaultResult) {
        // Convenience form that wraps the intent in an IntentTarget and delegates to the main
        // constructor.
        this(requestCode, (ActivityTarget)(new IntentTarget(intent)), convertResults, defaultResult);
    }

}
