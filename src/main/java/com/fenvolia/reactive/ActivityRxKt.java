/*
 * withActivity defers all work until subscription, then starts a blank ActivityBlankRx with no
 * extra flags. It passes the result through observeOnBackground, gives the activity to runner, and
 * returns what runner builds. The run callback on the last chained call finishes that activity
 * afterwards, so each subscription gets its own short-lived activity.
 */
package com.fenvolia.reactive;

import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.d.g;
import io.reactivex.l;

import kotlin.a.a.b;
import kotlin.a.b.j;
import kotlin.a.b.w;

public final class ActivityRxKt {
    public static final <T> l<T> withActivity(b<? super ActivityBlankRx, ? extends l<T>> runner) {
        j.b(runner, "runner");
        return RxExtensionsKt.defer((kotlin.a.a.a_2) (new kotlin.a.a.a_2() {
            public final l<T> invoke() {
                final w.a_2 activityRef = new w.a_2();
                // Stays null until the activity arrives, so the run callback finishes nothing if
                // the launch never delivered one.
                activityRef.a = (ActivityBlankRx)null;
                return RxExtensionsKt.observeOnBackground(ActivityBlankRx.Companion.startForResult$default(ActivityBlankRx.Companion, (Integer) null, 1, (Object) null)).a((g)
                        (new g() {
                            public final l<T> invoke(ActivityBlankRx it) {
                                j.b(it, "it");
                                // Captured here so the run callback can reach the same instance
                                // runner used.
                                activityRef.a = it;
                                return (l)runner.invoke(it);
                            }

                            public Object apply(Object t) {
                                return this.invoke((ActivityBlankRx)t);
                            }
                        })).a((io.reactivex.d.a_2) (new io.reactivex.d.a_2() {
                            public final void run() {
                                ActivityBlankRx activity = (ActivityBlankRx)activityRef.a;
                                if (activity != null) {
                                    activity.finishSingle();
                                }

                            }
                        }));
            }
        }));
    }
}
