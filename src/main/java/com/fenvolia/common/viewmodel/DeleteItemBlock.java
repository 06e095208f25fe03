/*
 * Adapts a single-item delete to the two-argument block shape applyToItems expects: it captures
 * the item at construction and calls delete(item) on whichever data source it is given, ignoring
 * the collection, which is only checked for null.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DeleteItemBlock extends Lambda implements Function2 {
    public final io.reactivex.Completable apply(DataSource dataSource, Collection items) {
        Intrinsics.checkParameterIsNotNull(dataSource, "receiver$0");
        Intrinsics.checkParameterIsNotNull(items, "it");
        return dataSource.delete(item);
    }

    final Object item;

    DeleteItemBlock(Object item) {
        super(2);
        this.item = item;
    }

    @Override
    public Object invoke(Object dataSource, Object items) {
        return this.apply((DataSource)dataSource, (Collection)items);
    }
}
