/*
 * Binds a collection and a two-argument block into a one-argument function of a data source, so
 * runOnRefresher, which supplies only the data source, can run the same block applyToItems later
 * runs on the cache.
 */
package com.fenvolia.common.viewmodel;

import java.util.Collection;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApplyBlock extends Lambda implements Function1 {
    public final io.reactivex.Completable apply(DataSource it) {
        Intrinsics.checkParameterIsNotNull(it, "it");
        return (io.reactivex.Completable)(this.block.invoke(it, this.items));
    }

    final Collection items;
    final Function2 block;

    ApplyBlock(Collection items, Function2 block) {
        super(1);
        this.items = items;
        this.block = block;
    }

    @Override
    public Object invoke(Object dataSource) {
        return this.apply((DataSource)dataSource);
    }
}
