/*
 * Kotlin forms of CommonHelpers' receiver-style statics, for Kotlin callers that use them as
 * extensions.
 */
package com.fenvolia.common

import android.content.Intent
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/**
 * Passes the receiver and block to CommonHelpers.applyBlock and returns its result, typed as the
 * receiver's own type.
 */
fun <T> T.applyBlock(block: T.() -> Unit): T = CommonHelpers.applyBlock(this, block)

fun <T> T.intentFor(clzz: Class<*>?): Intent = CommonHelpers.intentFor(this, clzz)

/**
 * The unchecked cast trusts that the returned Single emits what transformer returns; a wrong T
 * shows up only where an item is used.
 */
@Suppress("UNCHECKED_CAST")
fun <T> Intent.intentObservable(transformer: (Intent) -> T): Single<T> = CommonHelpers.`intentObservable$default`(this, 0, transformer, 1, null) as Single<T>

fun CompositeDisposable.addDisposable(disposable: Disposable?): CompositeDisposable = CommonHelpers.addDisposable(this, disposable)
