/*
 * Supplies a fresh CompositeDisposable each time it is invoked; the single INSTANCE is the
 * initializer for the lazy disposables in RepositoryBase, which the Kotlin lazy runs at most once
 * per repository.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompositeDisposableFactory extends Lambda implements Function0 {
    public static final CompositeDisposableFactory INSTANCE;

    @Override
    public Object invoke() {
        return createDisposables();
    }

    public final CompositeDisposable createDisposables(){
        return new CompositeDisposable();
    }

    CompositeDisposableFactory() {
        super(0);
    }

    static {
        CompositeDisposableFactory disposableFactory = new CompositeDisposableFactory();
        INSTANCE = disposableFactory;
    }
}
