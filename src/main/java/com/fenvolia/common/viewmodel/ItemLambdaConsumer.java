/*
 * Wraps a Kotlin Function1 as an RxJava Consumer; accept forwards every value, including null, to
 * the handler unchanged.
 */
package com.fenvolia.common.viewmodel;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

final class ItemLambdaConsumer implements Consumer {
    private final Function1 handler;

    ItemLambdaConsumer( Function1 handler) {
        this.handler = handler;
    }

    @Override
    public final void accept( Object obj) {
        this.handler.invoke(obj);
    }
}
