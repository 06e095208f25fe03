/*
 * Success hook for requestStatus that posts each answered status on the default EventBus and then
 * saves it as the stored consent. Subscribers delivered synchronously on the posting thread see
 * the event before the save happens.
 */
package com.fenvolia.common.ads;

import io.reactivex.functions.Consumer;

import org.greenrobot.eventbus.EventBus;

final class ConsentPublisher implements Consumer<ConsentStatus> {
    public static final ConsentPublisher instance;

    @Override
    public void accept(ConsentStatus it) {
        this.publish(it);
    }

    public final void publish(ConsentStatus it) {
        EventBus.getDefault().post(it);
        AdsConsent.Consent.setStatusOf(AdsConsent.consent, it);
    }

    private ConsentPublisher() {
    }

    static {
        instance = new ConsentPublisher();
    }
}
