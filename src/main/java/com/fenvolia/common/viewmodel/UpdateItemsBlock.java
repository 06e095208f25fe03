/*
 * Stateless block used by update in RepositoryBaseList; it forwards the collection it receives to
 * the data source's update and returns its result. A single shared INSTANCE is enough because
 * nothing is captured.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UpdateItemsBlock extends Lambda implements Function2 {
    public static final UpdateItemsBlock INSTANCE;

    @Override
    public Object invoke(Object dataSource, Object items) {
        return this.apply((DataSource)dataSource, (Collection)items);
    }

    public final io.reactivex.Completable apply(DataSource dataSource, Collection items) {
        Intrinsics.checkParameterIsNotNull(dataSource, "receiver$0");
        Intrinsics.checkParameterIsNotNull(items, "it");
        return dataSource.update(items);
    }

    UpdateItemsBlock() {
        super(2);
    }

    static {
        UpdateItemsBlock updateItemsBlock = new UpdateItemsBlock();
        INSTANCE = updateItemsBlock;
    }
}
