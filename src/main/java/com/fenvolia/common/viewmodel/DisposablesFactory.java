/*
 * Stateless zero-argument function used to initialise ModelBaseImpl's lazy disposables; it
 * produces a new CompositeDisposable on each invocation.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DisposablesFactory extends Lambda implements Function0 {
    public static final DisposablesFactory INSTANCE = new DisposablesFactory();

    public final CompositeDisposable createDisposables() {
        return new CompositeDisposable();
    }

    @Override
    public Object invoke() {
        return this.createDisposables();
    }

    DisposablesFactory() {
        // Arity 0, matching Function0.
        super(0);
    }
}
