/*
 * Keeps the user's ad consent as the enum name in one string preference and exposes it through the
 * singleton consent. The static shortcuts all delegate to that singleton.
 * requestConsentStatus(Activity) asks the user in the background and then publishes and saves the
 * answer. canShowAds and the other Single getters derive their result from the stored status.
 * Every read and write goes through admobConsent, so all callers share one stored value.
 */
package com.fenvolia.common.ads;

import android.app.Activity;

import com.fenvolia.common.StringPrefDelegate;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;

import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class AdsConsent {
    public static final Consent consent = new Consent();
    private static final StringPrefDelegate admobConsent;

    static {
        admobConsent = new StringPrefDelegate(null, null, "admobuserConsented", 3, null);
    }

    /**
     * Page opened by the consent dialog when the user picks neither of the first two choices.
     */
    private static String privacyUrl = "https://adsapp.example/adcompanies.html";

    public static final StringPrefDelegate getAdmobConsent() {
        return admobConsent;
    }

    public static final String getPrivacyUrl() {
        return privacyUrl;
    }

    public static final Single<ConsentStatus> requestConsentStatus(Activity activity) {
        return consent.requestStatus(activity);
    }

    public static final Single<ConsentStatus> requestConsentStatus(boolean forceNewRequest) {
        return consent.getStatusAsync(forceNewRequest);
    }

    public static final Single<Boolean> canShowAds() {
        return consent.canShowAds();
    }

    public static final class Consent {
        /**
         * Property handle passed to the preference delegate on every read and write of the stored
         * consent string.
         */
        static final KProperty[] delegates = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(Consent.class), "userConsented", "getUserConsented()Ljava/lang/String;"))};

        /**
         * Static bridge so that ConsentPublisher can store a status through the private
         * saveStatus.
         */
        public static final void setStatusOf(Consent consent, ConsentStatus status) {
            consent.saveStatus(status);
        }

        private final void saveStatus(ConsentStatus status) {
            this.setUserConsented(status != null ? status.name() : null);
        }

        /**
         * Turns the stored name back into the enum. An empty preference gives null, and a name
         * that matches no constant makes valueOf throw IllegalArgumentException.
         */
        private final ConsentStatus readStatus() {
            String name = this.getUserConsented();
            return name != null ? ConsentStatus.valueOf(name) : null;
        }

        /**
         * Never returns null: a missing value reads as UNKNOWN.
         */
        public final ConsentStatus getConsentStatus() {
            ConsentStatus status = this.readStatus();
            if (status == null) {
                status = ConsentStatus.UNKNOWN;
            }

            return status;
        }

        public final Single<Boolean> getNeedsToAnswer() {
            return Single.just(true);
        }

        /**
         * Because getNeedsToAnswer emits true, this reduces to getShowAds on the stored status:
         * true for PERSONALIZED or NON_PERSONALIZED, false for UNKNOWN.
         */
        public final Single<Boolean> canShowAds() {
            return this.getNeedsToAnswer().map(AdsAllowedMapper.instance);
        }

        public final Single<Boolean> getShouldShowNonPersonalizedAds() {
            return this.getNeedsToAnswer().map(NonPersonalizedAdsMapper.instance);
        }

        public final Single<ConsentStatus> getStatusAsync(boolean forceNewRequest) {
            return Single.just(this.getConsentStatus());
        }

        public final String getPrivacyUrl() {
            return AdsConsent.getPrivacyUrl();
        }

        /**
         * Shows the consent dialog off the calling thread. ConsentPublisher then posts the answer
         * on the event bus and saves it before downstream subscribers receive it.
         */
        public final Single<ConsentStatus> requestStatus(Activity activity) {
            return RxExtensionsKt.getResultInBackground(new ConsentDialogAction(activity)).doOnSuccess(ConsentPublisher.instance);
        }

        private final void setUserConsented(String status) {
            AdsConsent.getAdmobConsent().setValue(this, delegates[0], status);
        }

        private final String getUserConsented() {
            return AdsConsent.getAdmobConsent().getValue(this, delegates[0]);
        }

        private Consent() {
        }
    }
}
