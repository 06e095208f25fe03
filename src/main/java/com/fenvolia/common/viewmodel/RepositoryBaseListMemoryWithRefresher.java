/*
 * Repository base that fixes the cache type to ObservableItemStore and leaves the refresher
 * type to subclasses. It holds a lazily built in-memory list around createItems, one per instance,
 * created on the lazy's first read; getDataSourceCache and getDataSourceRefresher are still
 * abstract here.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class RepositoryBaseListMemoryWithRefresher<TDataSourceRefresher extends DataSource<TItem, TItems>, TItem, TItems extends SavedPositionList<TItem>> extends RepositoryBaseList<ObservableItemStore<TItem, TItems>, TDataSourceRefresher, TItem, TItems> {
    private final Lazy dataSourceCache = LazyKt.lazy((Function0)(new CreateDataSourceCache()));

    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RepositoryBaseListMemoryWithRefresher.class), "dataSourceCache", "getDataSourceCache()Lcom/fenvolia/common/viewmodel/ObservableItemStore;"))};

    /**
     * Lazy initializer invoked on the first read of dataSourceCache, so createItems runs then
     * instead of during construction of the repository.
     */
    final class CreateDataSourceCache extends Lambda implements Function0 {
        public final ObservableItemStore<TItem, TItems> create(){
            return new ObservableItemStore<>(RepositoryBaseListMemoryWithRefresher.this.createItems());
        }

        CreateDataSourceCache() {
            super(0);
        }

        @Override
        public Object invoke() {
            return this.create();
        }
    }
}
