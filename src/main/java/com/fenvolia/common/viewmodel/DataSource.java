/*
 * A store of items that a repository reads and writes: get reads the current list once, and each
 * edit (insert, update, replace, delete) reports its end as a Completable. RepositoryBaseList holds
 * one as its cache and optionally one as its refresher, and runs the edit blocks on them.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import io.reactivex.Completable;
import io.reactivex.Single;

public interface DataSource<TItem, TItems extends SavedPositionList<TItem>> extends ItemsProvider<TItem, TItems> {
    Single<TItems> get();

    Completable insert(Collection<? extends TItem> items);

    Completable update(Collection<? extends TItem> items);

    Completable replace(Collection<? extends TItem> items);

    Completable delete(TItem item);
}
