/*
 * Repository base whose cache is an in-memory list: getDataSourceCache returns a
 * ObservableItemStore built once, on first access, around the list from createItems. The lazy
 * is per instance, so each repository owns its own list and calls createItems at most once.
 */
package com.fenvolia.common.viewmodel;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public abstract class RepositoryBaseListMemory<TItem, TItems extends SavedPositionList<TItem>> extends RepositoryBaseListCache<ObservableItemStore<TItem, TItems>, TItem, TItems> {
    private final Lazy dataSourceCache = LazyKt.lazy((Function0)(new CreateDataSourceCache()));

    public ObservableItemStore<TItem, TItems> getDataSourceListInMemory(){
        Lazy cache = this.dataSourceCache;
        KProperty property = delegatedProperties[0];
        return (ObservableItemStore<TItem, TItems>) cache.getValue();
    }

    @Override
    public ObservableItemStore<TItem, TItems> getDataSourceCache() {
        return getDataSourceListInMemory();
    }

    static final KProperty[] delegatedProperties = new KProperty[]{(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RepositoryBaseListMemory.class), "dataSourceCache", "getDataSourceCache()Lcom/fenvolia/common/viewmodel/ObservableItemStore;"))};

    /**
     * Runs inside the first getDataSourceListInMemory call, so createItems is invoked then rather
     * than while the repository is being constructed, when subclass fields may not yet be set.
     */
    final class CreateDataSourceCache extends Lambda implements Function0 {
        public final ObservableItemStore<TItem, TItems> create(){
            return new ObservableItemStore<>(RepositoryBaseListMemory.this.createItems());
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
