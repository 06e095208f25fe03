/*
 * Maps the needs-to-answer flag to whether ad requests must be non-personalized. A false input
 * gives true; a true input gives true only when the stored status is NON_PERSONALIZED. A null
 * input fails on unboxing.
 */
package com.fenvolia.common.ads;

import io.reactivex.functions.Function;

final class NonPersonalizedAdsMapper implements Function<Boolean, Boolean> {
    public static final NonPersonalizedAdsMapper instance;

    @Override
    public Boolean apply(Boolean it) {
        return this.mapToNonPersonalized(it);
    }

    public final boolean mapToNonPersonalized(Boolean it) {
        return !it || AdsConsentKt.getShowNonPersonalizedAds(AdsConsent.consent.getConsentStatus());
    }

    private NonPersonalizedAdsMapper() {
    }

    static {
        instance = new NonPersonalizedAdsMapper();
    }
}
