/*
 * Maps the needs-to-answer flag to whether any ads may be shown. A false input always allows them;
 * a true input defers to the stored status, so UNKNOWN gives false. A null input fails on
 * unboxing.
 */
package com.fenvolia.common.ads;

import io.reactivex.functions.Function;

final class AdsAllowedMapper implements Function<Boolean, Boolean> {
    public static final AdsAllowedMapper instance;

    @Override
    public Boolean apply(Boolean it) {
        return this.mapToAdsAllowed(it);
    }

    public final boolean mapToAdsAllowed(Boolean it) {
        return !it || AdsConsentKt.getShowAds(AdsConsent.consent.getConsentStatus());
    }

    private AdsAllowedMapper() {
    }

    static {
        instance = new AdsAllowedMapper();
    }
}
