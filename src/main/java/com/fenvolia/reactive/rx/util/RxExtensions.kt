/*
 * Kotlin helpers for RxJava streams (facade RxExtensionsKt for Java): run work on the background
 * or main thread held by RxThreads, wait for a Single's value, and subscribe with errors logged.
 */
package com.fenvolia.reactive.rx.util

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import java.util.concurrent.ExecutionException

/**
 * Work runs in the background, results arrive on the main thread.
 */
fun <T> Single<T>.applySchedulers(): Single<T> = subscribeOn(RxThreads.BACKGROUND).observeOn(RxThreads.MAIN_THREAD)

fun <T> Single<T>.observeOnBackground(): Single<T> = observeOn(RxThreads.BACKGROUND)

fun <T> Observable<T>.observeInMain(): Observable<T> = observeOn(RxThreads.MAIN_THREAD)

fun runInBackground(block: () -> Unit): Disposable =
        Completable.fromAction { block() }.subscribeOn(RxThreads.BACKGROUND).subscribe({}, { RxThreads.logError(it) })

fun runOnMainThread(block: () -> Unit) {
    RxThreads.runOnMainThread(Runnable { block() })
}

fun <T> backgroundSingle(block: () -> T): Single<T> = Single.fromCallable { block() }.subscribeOn(RxThreads.BACKGROUND)

fun <T> getResultInBackground(block: () -> T): Single<T> = backgroundSingle(block)

fun <T> defer(block: () -> Single<T>): Single<T> = Single.defer { block() }

fun <T> flatMapBackground(block: () -> Single<T>): Single<T> = UtilRx.backgroundSingle().flatMap { block() }

fun <T> flatMapMainThread(block: () -> Single<T>): Single<T> = UtilRx.mainSingle().flatMap { block() }

/**
 * Blocks until the value arrives. An error is thrown as it came, unwrapped (blockingGet would wrap
 * a checked one such as CancelledException in a RuntimeException).
 */
fun <T> Single<T>.blockingValue(): T {
    try {
        return toFuture().get()
    } catch (e: ExecutionException) {
        throw e.cause ?: e
    }
}

fun <T> Single<T>.subscribeAndLog(onSuccess: (T) -> Unit): Disposable =
        subscribe({ onSuccess(it) }, { RxThreads.logError(it) })

fun <T> Observable<T>.subscribeAndHandle(onNext: (T) -> Unit): Disposable =
        subscribe({ onNext(it) }, { RxThreads.logError(it) })

/**
 * Each item goes to onNext; an error thrown there is logged and the subscription goes on with
 * the next item.
 */
fun <T> Observable<T>.flatMapAndLog(onNext: (T) -> Unit): Disposable =
        flatMapCompletable { item ->
            Completable.fromAction { onNext(item) }.doOnError { RxThreads.logError(it) }.onErrorComplete()
        }.subscribe({}, { RxThreads.logError(it) })
