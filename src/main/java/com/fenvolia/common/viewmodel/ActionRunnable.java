/*
 * Adapts a Kotlin Function0 to an RxJava Action, so run invokes the wrapped function and ignores
 * its return value.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class ActionRunnable implements Action {
    private final Function0 action;

    ActionRunnable( Function0 function0) {
        this.action = function0;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
