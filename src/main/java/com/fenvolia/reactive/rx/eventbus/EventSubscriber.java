/*
 * Bridges event-bus delivery into a subject: the object passes itself to org.greenrobot.eventbus
 * when constructed and again in unsubscribe. onReceiveEvent forwards events, and unsubscribe
 * completes the subject and sets the flag.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.subjects.PublishSubject;
import io.reactivex.Observable;

public class EventSubscriber<T> {
    PublishSubject<T> subject;
    private boolean unsubscribed = false;

    public EventSubscriber() {
        subject = PublishSubject.create();
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    public static <T> Observable<T> toObservable(EventSubscriber<T> eventSubscriber) {
        return eventSubscriber.asObservable();
    }

    private Observable<T> asObservable() {
        return subject;
    }

    public void onReceiveEvent(T event) {
        // Null events are dropped, so subscribers never see null.
        if (event != null)
            subject.onNext(event);
    }

    public void unsubscribe() {
        subject.onComplete();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
        unsubscribed = true;
    }
}
