/*
 * Adapts a Kotlin Function0 to an RxJava Action, so run invokes the wrapped function and ignores
 * its return value.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class ActionRunnable implements Action {
    private final Function0 action;

    ActionRunnable( Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
