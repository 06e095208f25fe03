/*
 * Narrows the cache-backed list view model so the repository's cache source must be an
 * ObservableItemStore of the same items; all adapter behaviour is inherited unchanged.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;

public abstract class BaseViewModelImplAdapterMemory<TRepository extends RepositoryBaseList<? extends ObservableItemStore<TItem, TItems>, ? extends DataSource<TItem, TItems>, TItem, TItems>, TItems extends SavedPositionList<TItem>, TItem, TViewState extends ListViewState> extends BaseViewModelImplAdapterCache<DataSource<TItem, TItems>, TRepository, TItems, TItem, TViewState> implements ListViewModelContract<TItems, TItem, TViewState> {
    public BaseViewModelImplAdapterMemory(Application app) {
        super(app);
    }
}
