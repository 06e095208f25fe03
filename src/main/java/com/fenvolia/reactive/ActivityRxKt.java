/*
 * withActivity defers all work until subscription, then starts a blank ActivityBlankRx with no
 * extra flags. It passes the result through observeOnBackground, gives the activity to runner, and
 * returns what runner builds. The run callback on the last chained call finishes that activity
 * afterwards, so each subscription gets its own short-lived activity.
 */
package com.fenvolia.reactive;

import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.functions.Function;
import io.reactivex.Single;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class ActivityRxKt {
    public static final <T> Single<T> withActivity(Function1<? super ActivityBlankRx, ? extends Single<T>> runner) {
        Intrinsics.checkParameterIsNotNull(runner, "runner");
        return RxExtensionsKt.defer(new kotlin.jvm.functions.Function0() {
            public final Single<T> invoke() {
                final Ref.ObjectRef activityRef = new Ref.ObjectRef();
                // Stays null until the activity arrives, so the run callback finishes nothing if
                // the launch never delivered one.
                activityRef.element = null;
                return RxExtensionsKt.observeOnBackground(ActivityBlankRx.Companion.startForResult$default(ActivityBlankRx.Companion, null, 1, null)).flatMap(
                        new Function() {
                            public final Single<T> invoke(ActivityBlankRx it) {
                                Intrinsics.checkParameterIsNotNull(it, "it");
                                // Captured here so the run callback can reach the same instance
                                // runner used.
                                activityRef.element = it;
                                return runner.invoke(it);
                            }

                            public Object apply(Object t) {
                                return this.invoke((ActivityBlankRx)t);
                            }
                        }).doFinally(new io.reactivex.functions.Action() {
                            public final void run() {
                                ActivityBlankRx activity = (ActivityBlankRx)activityRef.element;
                                if (activity != null) {
                                    activity.finishSingle();
                                }

                            }
                        });
            }
        });
    }
}
