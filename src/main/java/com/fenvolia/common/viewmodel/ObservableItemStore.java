/*
 * Holds one in-memory list, supplied at construction, and exposes edits on it as Completable
 * results. Each edit runs immediately on the list inside runOnItems and then returns an
 * already-completed Completable, so the change happens when the method is called, not when the
 * result is subscribed. observeItems hands the current list to Single.just.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import io.reactivex.Completable;
import io.reactivex.Single;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Data source that keeps its items in memory
 */
public final class ObservableItemStore<TItem, TItems extends SavedPositionList<TItem>> implements DataSource<TItem,TItems>
{
    public final TItems getItems(){return itemsLazy.getValue();}
    /**
     * The lazy only returns the list given to the constructor, so every call of getItems yields
     * that same instance.
     */
    private final Lazy<TItems> itemsLazy;

    @Override
    public Completable update(Collection<? extends TItem> items) {
        return Completable.complete();
    }

    @Override
    public Completable insert(Collection<? extends TItem> items) {

        return this.runOnItems(list -> {
            for (TItem item : items) {
                addItem(item);
            }
            return Unit.INSTANCE;
        });
    }

    public Completable addItem(TItem item) {

        // Duplicates are skipped using the list's contains, so an item equal to one already
        // present is not added again.
        return this.runOnItems(list -> {
            if (list.contains(item)) {
                return Unit.INSTANCE;
            }
            list.add(item);
            return Unit.INSTANCE;
        });
    }

    @Override
    public Completable replace(Collection<? extends TItem> items) {


            // Clearing first means the list ends holding exactly the given items in their
            // iteration order; an empty collection leaves it empty.
            return this.runOnItems(list -> {
                list.clear();
                list.addAll(items);
                return Unit.INSTANCE;
            });

    }

    @Override
    public Completable delete(TItem item) {
        // Removes only the first equal occurrence; a missing item leaves the list unchanged and
        // the Completable still completes.
        return this.runOnItems(list -> {
            list.remove(item);
            return Unit.INSTANCE;
        });
    }

    // Applies the action to the in-memory items right away
    private Completable runOnItems(Function1<? super TItems, Unit> action)
    {
        // Runs synchronously on the caller's thread, so an exception thrown by the action
        // propagates from this call rather than arriving as a Completable error.
        action.invoke(getItems());
        return Completable.complete();
    }

    public ObservableItemStore(TItems newItems) {
        this.itemsLazy = LazyKt.lazy(() -> newItems);
    }

    @Override
    public Single<TItems> observeItems() {
        return Single.just(getItems());
    }

    @Override
    public Single<TItems> get() {
        return observeItems();
    }
}
