/*
 * Holds the two schedulers the reactive helpers use: Schedulers.io() for background work, and the
 * main thread through a Handler on the main looper (RxAndroid is not used). runInBackground logs
 * any error of the work instead of letting it reach the thread.
 */
package com.fenvolia.reactive.rx.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class RxThreads {
    static final Scheduler BACKGROUND = Schedulers.io();
    // A Handler is made per task, so it always posts to the current main looper.
    static final Scheduler MAIN_THREAD = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private RxThreads() {
    }

    public static void runInBackground(Runnable runnable) {
        Completable.fromRunnable(runnable).subscribeOn(BACKGROUND).subscribe(() -> {
        }, RxThreads::logError);
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN_THREAD.scheduleDirect(runnable);
    }

    static void logError(Throwable error) {
        Log.e("RX", "Error in reactive stream: " + error, error);
    }
}
