/*
 * Bridges event-bus delivery into a subject: the object passes itself to org.greenrobot.eventbus
 * when constructed and again in unsubscribe. onReceiveEvent forwards events, and unsubscribe
 * completes the subject and sets the flag.
 */
package com.fenvolia.reactive.rx.eventbus;

import io.reactivex.h.c;
import io.reactivex.h_2;

public class EventSubscriber<T> {
    c<T> subject;
    private boolean unsubscribed = false;

    public EventSubscriber() {
        subject = c.e();
        org.greenrobot.eventbus.c.a().a(this);
    }

    public static <T> h_2<T> toObservable(EventSubscriber<T> eventSubscriber) {
        return eventSubscriber.asObservable();
    }

    private h_2<T> asObservable() {
        return subject;
    }

    public void onReceiveEvent(T event) {
        // Null events are dropped, so subscribers never see null.
        if (event != null)
            subject.onNext(event);
    }

    public void unsubscribe() {
        subject.onComplete();
        org.greenrobot.eventbus.c.a().b(this);
        unsubscribed = true;
    }
}
