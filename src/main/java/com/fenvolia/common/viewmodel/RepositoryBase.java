/*
 * Gives repositories one shared CompositeDisposable, created on first use and disposed by
 * disposeAll; subclasses add their subscriptions to it through getDisposablesDestroy.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class RepositoryBase implements android.arch.lifecycle.LifecycleObserver {
    /**
     * Built lazily by CompositeDisposableFactory, so a repository that never subscribes never
     * allocates one; calling disposeAll first still creates it and then disposes it at once.
     */
    private final Lazy disposablesDestroy = LazyKt.lazy((Function0) CompositeDisposableFactory.INSTANCE);

    public void disposeAll(){
        getDisposablesDestroy().dispose();
    }

    protected final CompositeDisposable getDisposablesDestroy() {
        Lazy disposables = this.disposablesDestroy;
        KProperty property = delegatedProperties[0];
        return (CompositeDisposable) disposables.getValue();
    }

    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RepositoryBase.class), "disposablesDestroy", "getDisposablesDestroy()Lio/reactivex/disposables/CompositeDisposable;"))};
}
