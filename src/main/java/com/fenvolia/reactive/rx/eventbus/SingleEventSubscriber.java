/*
 * toSingle chains a callback onto the subscriber's subject so that the first event reaching it
 * calls unsubscribe, which completes the subject and leaves the event bus.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.Single;

public class SingleEventSubscriber<T> extends EventSubscriber<T> {
    public static <T> Single<T> toSingle(SingleEventSubscriber<T> eventSubscriber) {
        return toObservable(eventSubscriber).doAfterNext(it -> {
            unsubscribeOnEvent(eventSubscriber, it);
        }).firstOrError();
    }

    private static void unsubscribeOnEvent(SingleEventSubscriber eventSubscriber, Object it) throws Exception {
        eventSubscriber.unsubscribe();
    }
}
