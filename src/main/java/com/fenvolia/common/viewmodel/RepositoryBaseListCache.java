/*
 * Repository base that keeps its items in the cache data source only: it has no refresher, so get
 * always reads the cache and refreshItems does nothing unless forced.
 */
package com.fenvolia.common.viewmodel;

public abstract class RepositoryBaseListCache<TDataSourceCache extends DataSource<TItem, TItems>, TItem, TItems extends SavedPositionList<TItem>> extends RepositoryBaseList<TDataSourceCache, DataSource<TItem, TItems>, TItem, TItems> {
    @Override
    public final DataSource<TItem, TItems> getDataSourceRefresher() {
        return null;
    }
}
