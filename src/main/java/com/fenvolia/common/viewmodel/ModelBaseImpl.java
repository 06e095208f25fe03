/*
 * Base Android view model that builds its view state, repository and a CompositeDisposable the
 * first time each getter is called, then reuses them for the model's lifetime. State changes go
 * through updateState, which mutates the single state object and republishes it on the state
 * subject. Clearing the model disposes the composite. The lifecycle hooks are empty so subclasses
 * can override them.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Intent;

import com.fenvolia.common8.activity.OptionsMenuItem;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class ModelBaseImpl<TRepository extends RepositoryBase, TViewState extends ViewModelState> extends AndroidViewModel implements LifecycleObserver, ViewModelContract<TViewState> {
    /**
     * Kotlin property references for the three lazy properties, indexed 0 for disposablesDestroy,
     * 1 for state and 2 for repository, matching the getters that read them.
     */
    static final KProperty[] propertyReferences;

    static {
        PropertyReference1Impl disposablesProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseImpl.class), "disposablesDestroy", "getDisposablesDestroy()Lio/reactivex/disposables/CompositeDisposable;");
        PropertyReference1Impl stateProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseImpl.class), "state", "getState()Lcom/fenvolia/common/viewmodel/ViewModelState;");
        PropertyReference1Impl repositoryProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ModelBaseImpl.class), "repository", "getRepository()Lcom/fenvolia/common/viewmodel/RepositoryBase;");
        propertyReferences = new KProperty[]{(KProperty) Reflection.property1(disposablesProperty), (KProperty) Reflection.property1(stateProperty), (KProperty) Reflection.property1(repositoryProperty)};
    }

    public ModelBaseImpl(Application app) {
        super(app);
    }

    protected final CompositeDisposable getDisposablesDestroy() {
        Lazy lazy = this.disposablesDestroy;
        KProperty property = propertyReferences[0];
        // The composite is created by DisposablesFactory on first access, and the same instance is
        // returned afterwards.
        return (CompositeDisposable) lazy.getValue();
    }

    @Override
    public ArrayList<OptionsMenuItem> getActivities() {
        return ViewModelContract.ViewModelDefaults.createActivities(this);
    }

    private final Lazy disposablesDestroy = LazyKt.lazy(DisposablesFactory.INSTANCE);

    public void emitTrue(PublishSubject<Boolean> subject) {
        // Delegates to the contract's emitTrue default with this model and the given subject.
        ViewModelContract.ViewModelDefaults.emitTrue(this, subject);
    }
    private final Lazy state = LazyKt.lazy(new Function0<TViewState>() {
        @Override
        public TViewState invoke() {
            // createState is abstract and runs once, on the first getViewState, so any subclass
            // fields it reads must already be initialised by then.
            return ModelBaseImpl.this.createState();
        }
    });

    @Override
    public TViewState getViewState() {
        Lazy lazy = this.state;
        KProperty property = propertyReferences[1];
        return (TViewState) lazy.getValue();
    }

    private final PublishSubject<TViewState> stateSubject = PublishSubject.create();

    @Override
    public PublishSubject<TViewState> getViewStateSubject() {
        return this.stateSubject;
    }

    public final void updateState(Function1<? super TViewState, Unit> stateChanger) {
        // The state object is changed in place and the same instance is emitted, so subscribers
        // receive a reference rather than a snapshot. Because the subject is a PublishSubject,
        // only current subscribers see the update.
        stateChanger.invoke(this.getViewState());
        this.getViewStateSubject().onNext(this.getViewState());
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
    }

    @Override
    protected void onCleared() {
        // Disposing rather than clearing the composite means any disposable added to it later is
        // disposed immediately.
        this.getDisposablesDestroy().dispose();
    }

    private final Lazy repository = LazyKt.lazy(new Function0<TRepository>() {
        @Override
        public TRepository invoke() {
            // Created on the first getRepository call, so createRepository runs only after the
            // view model is fully constructed.
            return ModelBaseImpl.this.createRepository();
        }
    });

    protected final TRepository getRepository() {
        Lazy lazy = this.repository;
        KProperty property = propertyReferences[2];
        return (TRepository) lazy.getValue();
    }

    @Override
    public void handleIntent(Intent intent) {
    }

    @Override
    public int getMenuId() {
        // Default of 0; ModelBaseAdapterImpl replaces it with its menu id.
        return 0;
    }

    @Override
    public void setPendingActivities(ArrayList<OptionsMenuItem> options) {
    }

    protected abstract TViewState createState();

    protected abstract TRepository createRepository();

}
