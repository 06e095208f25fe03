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
    public Object invoke(Object p1, Object p2) {
        return this.apply((DataSource)p1, (Collection)p2);
    }

    public final io.reactivex.Completable apply(DataSource $this$apply, Collection items) {
        Intrinsics.checkParameterIsNotNull($this$apply, "receiver$0");
        Intrinsics.checkParameterIsNotNull(items, "it");
        return $this$apply.replace(items);
    }

    ReplaceItemsBlock() {
        super(2);
    }

    static {
        ReplaceItemsBlock replaceItemsBlock = new ReplaceItemsBlock();
        INSTANCE = replaceItemsBlock;
    }
}
