/*
 * Pure status checks, plus a helper that marks an AdMob request as non-personalized when consent
 * calls for it.
 */
package com.fenvolia.common.ads;

import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

public final class AdsConsentKt {
    public static final void addNonPersonalizedExtras(AdRequest.Builder builder) {
        // Blocks on the consent Single. When it is true, the request gets the npa extra set to 1
        // for the AdMob adapter; otherwise the builder is left unchanged.
        Boolean showNonPersonalizedAds = AdsConsent.consent.getShouldShowNonPersonalizedAds().blockingGet();
        if (showNonPersonalizedAds) {
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            builder.addNetworkExtrasBundle(AdMobAdapter.class, extras);
        }
    }

    /**
     * True for PERSONALIZED and NON_PERSONALIZED, false for UNKNOWN and for null.
     */
    public static final boolean getShowAds(ConsentStatus status) {
        return isPersonalized(status) || getShowNonPersonalizedAds(status);
    }

    public static final boolean isPersonalized(ConsentStatus status) {
        return status == ConsentStatus.PERSONALIZED;
    }

    public static final boolean getShowNonPersonalizedAds(ConsentStatus status) {
        return status == ConsentStatus.NON_PERSONALIZED;
    }
}
