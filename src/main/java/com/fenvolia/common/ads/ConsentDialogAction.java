/*
 * Function that requestStatus runs in the background to ask the user for ad consent through a
 * three-choice dialog and turn the answer into a status. It never fails: every path, including an
 * exception, yields a status, so the Single built from it always succeeds.
 */
package com.fenvolia.common.ads;

import android.app.Activity;

import com.fenvolia.common.Util;
import com.fenvolia.reactive.rx.util.DialogRx;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ConsentDialogAction extends Lambda<ConsentStatus> implements Function0<ConsentStatus> {
    final Activity activity;

    public final ConsentStatus askConsent() {
        ConsentStatus consentStatus;
        try {
            // When no answer is needed, the user is treated as having agreed to personalized ads,
            // and no dialog is shown.
            if (!AdsConsent.consent.getNeedsToAnswer().blockingGet()) {
                consentStatus = ConsentStatus.PERSONALIZED;
            } else {
                String title = "Ads";
                String message = "We care about your privacy and data security. The option to use the app for free is possible by showing ads.\n\nYou can always change this option under the 'Help' section.\n\nCan this app use your data to tailor ads for you?";
                String yes = "Yes";
                String no = "No";
                String learnMore = "Learn More";
                // Blocks the calling thread until the dialog emits a choice.
                DialogRx.ThreeChoices choices = DialogRx.askThreeChoices(this.activity, title, message, yes, no, learnMore).blockingGet();
                if (choices != null) {
                    switch (choices) {
                        case one:
                            consentStatus = ConsentStatus.PERSONALIZED;
                            return consentStatus;
                        // A second-choice answer declines tailored ads only: NON_PERSONALIZED still
                        // allows ads, which are then requested as non-personalized.
                        case two:
                            consentStatus = ConsentStatus.NON_PERSONALIZED;
                            return consentStatus;
                        default:
                            break;
                    }
                }

                // Any other answer opens the list of ad companies
                Util.openUrl(this.activity, AdsConsent.consent.getPrivacyUrl());
                consentStatus = ConsentStatus.UNKNOWN;
            }
        } catch (Throwable e) {
            // A failure in the consent check or the dialog falls back to UNKNOWN instead of
            // erroring the Single.
            consentStatus = ConsentStatus.UNKNOWN;
        }

        return consentStatus;
    }

    @Override
    public ConsentStatus invoke() {
        return this.askConsent();
    }

    ConsentDialogAction(Activity activity) {
        super(0);
        this.activity = activity;
    }
}
