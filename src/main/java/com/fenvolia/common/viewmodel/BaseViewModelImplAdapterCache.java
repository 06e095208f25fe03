/*
 * View model base for list screens. It fixes both data-source slots of ModelBaseAdapterImpl to
 * plain DataSource, while the repository's cache source may still be a narrower TDataSourceCache
 * type.
 */
package com.fenvolia.common.viewmodel;

import android.app.Application;

public abstract class BaseViewModelImplAdapterCache<TDataSourceCache extends DataSource<TItem, TItems>, TRepository extends RepositoryBaseList<? extends TDataSourceCache, ? extends DataSource<TItem, TItems>, TItem, TItems>, TItems extends SavedPositionList<TItem>, TItem, TViewState extends ListViewState> extends ModelBaseAdapterImpl<DataSource<TItem, TItems>, DataSource<TItem, TItems>, TRepository, TItems, TItem, TViewState> implements ListViewModelContract<TItems, TItem, TViewState> {
    public BaseViewModelImplAdapterCache(Application app) {
        super(app);

    }
}
