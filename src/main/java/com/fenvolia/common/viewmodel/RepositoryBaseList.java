/*
 * Keeps items in a cache data source, optionally backed by a refresher data source, and reports
 * each outcome on one subject as RefreshResult values. All writes go through applyToItems, which
 * runs the matching block on the refresher (when overrideRefresher is true and one exists), then
 * on the cache, then calls refresh to emit the cache's items. get reads the cache or, when
 * refreshing, the refresher, whose result is copied into the cache. Subscriptions are kept in
 * RepositoryBase's disposables and their errors become error results. Static overloads taking a
 * mask fill in false for omitted booleans.
 */
package com.fenvolia.common.viewmodel;

import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.OnceFlagDelegate;

import java.util.Collection;

import io.reactivex.disposables.CompositeDisposable;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class RepositoryBaseList<TDataSourceCache extends DataSource<TItem, TItems>, TDataSourceRefresher extends DataSource<TItem, TItems>, TItem, TItems extends SavedPositionList<TItem>> extends RepositoryBase {
    /**
     * Single output channel: successes from refresh and errors from postError, applyToItems and
     * the subscribe helpers all arrive here through onNext, and getObservable exposes it to
     * observers.
     */
    private final io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> resultSubject = io.reactivex.subjects.PublishSubject.create();
    /**
     * Flag behind getRefreshFirstTime; its name includes the runtime class name, so each concrete
     * repository class passes a distinct key.
     */
    private final OnceFlagDelegate refreshFirstTimeDelegate = new OnceFlagDelegate("repository " + getClass().getName(), "refreshFirstTime");

    /**
     * A subclass whose getDataSourceRefresher returns null makes get read only the cache and makes
     * refreshItems do nothing unless forced.
     */
    public final boolean hasRefresher(){
        return this.getDataSourceRefresher() != null;
    }

    private final void sendItems(io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject, TItems items) {
        subject.onNext(new RefreshResult.Success<>(items, null, 2, null));
    }

    /**
     * Lets outside code push an error result to the same subject observers watch, without touching
     * either data source.
     */
    public final void postError(Throwable throwable) {
        Intrinsics.checkParameterIsNotNull(throwable, "throwable");
        io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject = this.resultSubject;
        Intrinsics.checkExpressionValueIsNotNull(subject, "observable");
        sendError(subject, throwable);
    }

    private final void sendError(io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject, Throwable error) {
        subject.onNext(new RefreshResult.Error<>(error, null, null, 6, null));
    }

    // Reads from the refresher (storing its result in the cache) when asked to or on the first call, else from the cache.
    public final io.reactivex.Single<TItems> get(boolean useRefresh) {
        final TDataSourceRefresher refresher = this.getDataSourceRefresher();
        // A refresh happens when asked or when getRefreshFirstTime is true; for example get(false)
        // on a repository whose flag reads false returns the cache's items.
        boolean refreshNeeded = useRefresh || this.getRefreshFirstTime();
        io.reactivex.Single result;
        // Without a refresher the flag makes no difference and the cache is the source.
        if(refresher == null || !refreshNeeded) {
            TDataSourceCache cache = this.getDataSourceCache();
            result = cache.get();
        } else {
            // The consumer copies refreshed items into the cache through replace with mask 2,
            // which forces overrideRefresher to false so the data is not written back to the
            // refresher; replace then re-emits the cache through applyToItems.
            result = refresher.get().doOnSuccess((io.reactivex.functions.Consumer)(new io.reactivex.functions.Consumer() {
           @Override
           public final void accept(Object it) {
               replaceFrom((TItems)it);
           }

            public final void replaceFrom(TItems it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RepositoryBaseList.replace(RepositoryBaseList.this, (Collection) it, false, 2, null);
            }
        }));
            Intrinsics.checkExpressionValueIsNotNull(result, "refresher.get().doOnSuccess { replace(it) }");
        }

        return result;
    }

    // Entry point for callers that leave out the default argument.
    public static io.reactivex.Single get$default(RepositoryBaseList repository, boolean useRefresh, int mask, Object handler) {
        // A non-null handler is rejected; only the mask is used.
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: get");
        } else {
            // Bit 1 marks useRefresh as omitted: get(repo, true, 1, null) still calls get(false).
            if((mask & 1) != 0) {
                useRefresh = false;
            }
            return repository.get(useRefresh);
        }
    }

    public static void update$default(RepositoryBaseList repository, final Object item, boolean overrideRefresher, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: update");
        } else {
            // Bit 2 marks the second parameter, overrideRefresher, as omitted, so update(repo,
            // item, true, 2, null) writes to the cache only.
            if((mask & 2) != 0) {
                overrideRefresher = false;
            }
            repository.update(item, overrideRefresher);
        }
    }

    public final void update(TItem item, boolean overrideRefresher) {
        // UpdateItemsBlock forwards whatever collection it is given to the data source's update.
        this.applyToItems((Collection) kotlin.collections.CollectionsKt.listOf(item), overrideRefresher, (Function2)UpdateItemsBlock.INSTANCE);
    }

    public static void insert$default(RepositoryBaseList repository, Collection items, boolean overrideRefresher, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: insert");
        } else {
            if((mask & 2) != 0) {
                overrideRefresher = false;
            }
            repository.insert(items, overrideRefresher);
        }
    }

    public final void insert(Collection<? extends TItem> items, boolean overrideRefresher) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        this.applyToItems(items, overrideRefresher, (Function2)InsertItemsBlock.INSTANCE);
    }

    public static void replace(RepositoryBaseList repository, Collection items, boolean overrideRefresher, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: replace");
        } else {
            if((mask & 2) != 0) {
                overrideRefresher = false;
            }
            repository.replace(items, overrideRefresher);
        }
    }

    public final void replace(Collection<? extends TItem> items, boolean overrideRefresher) {
        Intrinsics.checkParameterIsNotNull(items, "items");
        // replace is also how refreshed data reaches the cache, from get and refreshFrom, both
        // times with overrideRefresher false.
        this.applyToItems(items, overrideRefresher, (Function2)ReplaceItemsBlock.INSTANCE);
    }

    public static void delete$default(RepositoryBaseList repository, final Object item, boolean overrideRefresher, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: delete");
        } else {
            if((mask & 2) != 0) {
                overrideRefresher = false;
            }
            repository.delete(item, overrideRefresher);
        }
    }

    public final void delete(TItem item, boolean overrideRefresher) {
        // DeleteItemBlock captures the item itself and ignores the collection, so the data
        // source's delete receives the single item.
        this.applyToItems((Collection) kotlin.collections.CollectionsKt.listOf(item), overrideRefresher, (Function2)(new DeleteItemBlock(item)));
    }

    public static void refreshItems$default(RepositoryBaseList repository, boolean forceRefresh, int mask, Object handler) {
        if(handler != null) {
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: refreshItems");
        } else {
            if((mask & 1) != 0) {
                forceRefresh = false;
            }
            repository.refreshItems(forceRefresh);
        }
    }

    public final void refreshItems(boolean forceRefresh) {
        // Returns early only when there is no refresher and the call is not forced; forcing with
        // no refresher passes null to refreshFrom, which hands a null source to
        // subscribeOnSuccess.
        if(!this.hasRefresher() && !forceRefresh) {
            return;
        }

        TDataSourceRefresher refresher = this.getDataSourceRefresher();
        this.refreshFrom((ItemsProvider)refresher);
    }

    /**
     * Static bridges used by the inner callbacks of refresh and the subscribe helpers to reach the
     * private sendItems and sendError with an explicit subject.
     */
    public static final void emitItemsTo(RepositoryBaseList receiver, io.reactivex.subjects.PublishSubject subject, SavedPositionList items) {
        receiver.sendItems(subject, items);
    }

    public static final void emitErrorTo(RepositoryBaseList receiver, io.reactivex.subjects.PublishSubject subject, Throwable error) {
        receiver.sendError(subject, error);
    }

    /**
     * Supplies the list that in-memory subclasses wrap in their cache.
     */
    protected abstract TItems createItems();

    public abstract TDataSourceCache getDataSourceCache();

    public abstract TDataSourceRefresher getDataSourceRefresher();

    public final io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> getObservable() {
        return this.resultSubject;
    }

    public final boolean getRefreshFirstTime() {
        // Read by get on every call to decide whether to go to the refresher.
        return this.refreshFirstTimeDelegate.getValue(this, delegatedProperties[0]);
    }

    // Runs the block on the refresher only when asked to and one exists; otherwise completes at once.
    protected final io.reactivex.Completable runOnRefresher(boolean overrideRefresher, Function1<? super DataSource<TItem, TItems>, ? extends io.reactivex.Completable> block) {
        Intrinsics.checkParameterIsNotNull(block, "block");
        io.reactivex.Completable completable;
        if(overrideRefresher) {
            TDataSourceRefresher dataSourceRefresher = this.getDataSourceRefresher();
            if(dataSourceRefresher != null) {
                // A null result from the block is treated like having no refresher and falls
                // through to the default.
                io.reactivex.Completable refresherResult = (io.reactivex.Completable)block.invoke(dataSourceRefresher);
                if(refresherResult != null) {
                    completable = refresherResult;
                    return completable;
                }
            }
        }

        completable = io.reactivex.Completable.complete();
        return completable;
    }

    // Applies the block to the refresher (if requested), then to the cache, then re-emits the cached items.
    protected final void applyToItems(Collection<? extends TItem> items, boolean overrideRefresher, Function2<? super DataSource<TItem, TItems>, ? super Collection<? extends TItem>, ? extends io.reactivex.Completable> block) {
        Intrinsics.checkParameterIsNotNull(items, "receiver$0");
        Intrinsics.checkParameterIsNotNull(block, "block");

        // Anything thrown while building or subscribing the chain is caught and posted as an error
        // result instead of reaching the caller.
        try {
            // Lets runOnRefresher, which supplies only the data source, run the same block with
            // these items.
            ApplyBlock applyBlock = new ApplyBlock(items, block);
            final class ApplyItemsAction extends Lambda implements Function0
            {
                final void runBlock() {
                    RepositoryBaseList<TDataSourceCache, TDataSourceRefresher, TItem, TItems> repository = RepositoryBaseList.this;
                    final class RefreshAfterApply extends Lambda implements Function0 {
                        final void runRefresh() {
                            RepositoryBaseList.this.refresh();
                        }

                        RefreshAfterApply() {
                            super(0);
                        }

                        @Override
                        public Object invoke() {
                            this.runRefresh();
                            return Unit.INSTANCE;
                        }
                    }

                    // The cache write is subscribed only inside the refresher's completion
                    // callback, so with overrideRefresher true the refresher change comes before
                    // the cache change; RefreshAfterApply then emits the cache's new contents.
                    repository.subscribeOnComplete((io.reactivex.Completable)block.invoke(repository.getDataSourceCache(), items), (Function0)(new RefreshAfterApply()));
                }

                ApplyItemsAction() {
                    super(0);
                }

                @Override
                public Object invoke() {
                    this.runBlock();
                    return Unit.INSTANCE;
                }
            }

            // With overrideRefresher false runOnRefresher returns its default, and the cache write
            // is chained behind that instead.
            subscribeOnComplete(runOnRefresher(overrideRefresher, (Function1)applyBlock), (Function0)(new ApplyItemsAction()));
        } catch (Throwable error) {
            io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject = this.resultSubject;
            Intrinsics.checkExpressionValueIsNotNull(subject, "observable");
            sendError(subject, error);
        }
    }

    // Subscribes, keeps the subscription for disposal and forwards errors to the observable.
    protected final <T> CompositeDisposable subscribeOnSuccess(io.reactivex.Single<T> source, Function1<? super T, Unit> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        // A null source gives addDisposable a null; otherwise the success observer is wrapped in
        // ItemConsumer and errors go to the subject as error results.
        return CommonHelpers.addDisposable(getDisposablesDestroy(),
                source != null ? source.subscribe((io.reactivex.functions.Consumer) new ItemConsumer(observer), (io.reactivex.functions.Consumer) new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object error) {
                onError((Throwable) error);
            }

            public final void onError(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RepositoryBaseList<TDataSourceCache, TDataSourceRefresher, TItem, TItems> repository = RepositoryBaseList.this;
                io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject = repository.getObservable();
                Intrinsics.checkExpressionValueIsNotNull(subject, "observable");
                RepositoryBaseList.emitErrorTo(repository, subject, it);
            }
        }) : null);
    }

    protected final CompositeDisposable subscribeOnComplete(io.reactivex.Completable source, Function0<Unit> observer) {
        Intrinsics.checkParameterIsNotNull(observer, "observer");
        // Same pattern for the completion type: the observer is wrapped in ActionRunnable and
        // errors become error results on the subject.
        return CommonHelpers.addDisposable(getDisposablesDestroy(),
                source != null ? source.subscribe((io.reactivex.functions.Action) new ActionRunnable(observer), (io.reactivex.functions.Consumer) new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object error) {
                onError((Throwable) error);
            }

            public final void onError(Throwable it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RepositoryBaseList<TDataSourceCache, TDataSourceRefresher, TItem, TItems> repository = RepositoryBaseList.this;
                io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject = repository.getObservable();
                Intrinsics.checkExpressionValueIsNotNull(subject, "observable");
                RepositoryBaseList.emitErrorTo(repository, subject, it);
            }
        }) : null);
    }

    /**
     * Subscribes to the refresher's observeItems and copies each emitted list into the cache with
     * replace, which in turn emits the new list to observers.
     */
    private final void refreshFrom(ItemsProvider<TItem, TItems> dataSourceRefresher) {
        final class ReplaceItemsOnSuccess extends Lambda implements Function1 {
            public final void replaceFrom(TItems refreshedItems) {
                Intrinsics.checkParameterIsNotNull(refreshedItems, "refreshedItems");
                RepositoryBaseList.replace(RepositoryBaseList.this, (Collection) refreshedItems, false, 2, null);
            }

            ReplaceItemsOnSuccess() {
                super(1);
            }

            @Override
            public Object invoke(Object refreshedItems) {
                this.replaceFrom((TItems) refreshedItems);
                return Unit.INSTANCE;
            }
        }

        subscribeOnSuccess(dataSourceRefresher != null ? dataSourceRefresher.observeItems() : null, (Function1) new ReplaceItemsOnSuccess());
    }

    // Emits the cached items to the observable.
    public final CompositeDisposable refresh() {
        final class SendItemsOnSuccess extends Lambda implements Function1 {
            @Override
            public Object invoke(Object cachedItems) {
                this.sendCachedItems((TItems) cachedItems);
                return Unit.INSTANCE;
            }

            public final void sendCachedItems(TItems it) {
                Intrinsics.checkParameterIsNotNull(it, "it");
                RepositoryBaseList<TDataSourceCache, TDataSourceRefresher, TItem, TItems> repository = RepositoryBaseList.this;
                io.reactivex.subjects.PublishSubject<RefreshResult<TItems>> subject = repository.getObservable();
                Intrinsics.checkExpressionValueIsNotNull(subject, "observable");
                RepositoryBaseList.emitItemsTo(repository, subject, it);
            }

            SendItemsOnSuccess() {
                super(1);
            }
        }
        // Each call makes a new subscription to the cache's get and adds it to the shared
        // disposables; applyToItems calls this after every cache write.
        return subscribeOnSuccess(getDataSourceCache().get(), (Function1) new SendItemsOnSuccess());
    }

    /**
     * Reflected property handed to the refreshFirstTime delegate in getRefreshFirstTime.
     */
    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RepositoryBaseList.class), "refreshFirstTime", "getRefreshFirstTime()Z"))};
}
