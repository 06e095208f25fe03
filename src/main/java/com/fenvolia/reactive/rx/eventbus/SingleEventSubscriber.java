/*
 * toSingle chains a callback onto the subscriber's subject so that the first event reaching it
 * calls unsubscribe, which completes the subject and leaves the event bus.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.l;

public class SingleEventSubscriber<T> extends EventSubscriber<T> {
    public static <T> l<T> toSingle(SingleEventSubscriber<T> eventSubscriber) {
        return toObservable(eventSubscriber).a(it -> {
            unsubscribeOnEvent(eventSubscriber, it);
        }).c();
    }

    private static void unsubscribeOnEvent(SingleEventSubscriber eventSubscriber, Object it) throws Exception {
        eventSubscriber.unsubscribe();
    }
}
