/*
 * Stateless block for replace that forwards the whole collection to the data source's replace and
 * returns its result. Besides explicit replace calls, get and refreshFrom reach it with
 * overrideRefresher false, so refreshed items are written only to the cache.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ReplaceItemsBlock extends Lambda implements Function2 {
    public static final ReplaceItemsBlock INSTANCE;

    @Override
    public Object invoke(Object dataSource, Object items) {
        return this.apply((DataSource)dataSource, (Collection)items);
    }

    public final io.reactivex.Completable apply(DataSource dataSource, Collection items) {
        Intrinsics.checkParameterIsNotNull(dataSource, "receiver$0");
        Intrinsics.checkParameterIsNotNull(items, "it");
        return dataSource.replace(items);
    }

    ReplaceItemsBlock() {
        super(2);
    }

    static {
        ReplaceItemsBlock replaceItemsBlock = new ReplaceItemsBlock();
        INSTANCE = replaceItemsBlock;
    }
}
