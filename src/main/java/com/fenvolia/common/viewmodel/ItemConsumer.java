/*
 * Adapts a Kotlin Function1 to an RxJava Consumer, so accept passes each received value to the
 * handler and discards its result.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

final class ItemConsumer implements Consumer {
    private final Function1 handler;

    ItemConsumer( Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void accept( Object obj) {
        this.handler.invoke(obj);
    }
}
