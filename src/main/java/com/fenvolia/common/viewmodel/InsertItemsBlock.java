/*
 * Stateless block that applyToItems runs on the refresher and then the cache for insert,
 * forwarding the whole collection to the data source's insert and returning its result. One shared
 * INSTANCE suffices because it captures nothing.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class InsertItemsBlock extends Lambda implements Function2 {
    public static final InsertItemsBlock INSTANCE;

    @Override
    public Object invoke(Object dataSource, Object items) {
        return this.apply((DataSource)dataSource, (Collection)items);
    }

    public final io.reactivex.Completable apply(DataSource dataSource, Collection items) {
        Intrinsics.checkParameterIsNotNull(dataSource, "receiver$0");
        Intrinsics.checkParameterIsNotNull(items, "it");
        return dataSource.insert(items);
    }

    InsertItemsBlock() {
        super(2);
    }

    static {
        InsertItemsBlock insertItemsBlock = new InsertItemsBlock();
        INSTANCE = insertItemsBlock;
    }
}
