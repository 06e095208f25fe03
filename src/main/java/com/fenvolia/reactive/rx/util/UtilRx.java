/*
 * Java entry points for running work off or on the main thread: runInBackground, and streams that
 * emit one placeholder value on the background or main thread so that work can be chained onto
 * them (map, flatMap...).
 */
package com.fenvolia.reactive.rx.util;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.Single;

public final class UtilRx {
    private UtilRx() {
    }

    public static void runInBackground(Runnable runnable) {
        RxThreads.runInBackground(runnable);
    }

    public static Single<Integer> backgroundSingle() {
        return Single.just(0).observeOn(RxThreads.BACKGROUND);
    }

    public static Observable<Integer> backgroundObservable() {
        return Observable.just(0).observeOn(RxThreads.BACKGROUND);
    }

    public static Single<Integer> mainSingle() {
        return Single.just(0).observeOn(RxThreads.MAIN_THREAD);
    }

    public static Scheduler mainScheduler() {
        return RxThreads.MAIN_THREAD;
    }
}
