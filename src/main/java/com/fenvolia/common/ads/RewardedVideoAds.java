/*
 * Unlocks a day of free use after the user watches a rewarded AdMob video, and keeps the unlock
 * end time in a long preference. unlockWithAd checks consent and the timer, creates a pending
 * SingleSubject, shows a wait dialog and loads the ad on the main thread, then returns the subject
 * at once. The listener callbacks on this same object finish the flow. A loaded ad is shown, a
 * reward extends the timer and completes the subject, and closing the ad, leaving the app or a
 * load failure fails it. The progress dialog and the pending subject are the state shared between
 * the unlock path and the callbacks.
 */
package com.fenvolia.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.fenvolia.common.CommonHelpers;
import com.fenvolia.common.LongPrefDelegate;
import com.fenvolia.common.billing.BillingHelper;
import com.fenvolia.common.dialogs.WaitDialog;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.Single;
import io.reactivex.functions.Action;
import io.reactivex.subjects.SingleSubject;

import java.util.Date;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RewardedVideoAds implements RewardedVideoAdListener {
    private final Activity activity;
    private final String adUnit;
    /**
     * Created on the first getRewardedVideoAd call, which fetches the SDK instance for the
     * activity and registers this object as its listener.
     */
    private final Lazy<RewardedVideoAd> rewardedVideoAdLazy;
    /**
     * Registered as test devices on every ad request that UnlockAttempt builds.
     */
    private final String[] testDeviceIds;
    /**
     * Shown while the ad loads and dismissed by whichever callback first ends the wait.
     */
    private WaitDialog progressDialog;
    /**
     * Result of the current unlock attempt. It is replaced on each attempt and completed at most
     * once through withSubject.
     */
    private SingleSubject<RewardItem> subject;
    /**
     * Shared by all instances, since the unlock time lives in a single preference.
     */
    public static final RewardedVideoAds.RewardTimer timer = new RewardedVideoAds.RewardTimer(null);
    /**
     * Unlock end time in epoch millis, stored under one preference key. Its default is the time
     * this class was initialized, and RewardTimeClamp is handed to the delegate along with it.
     */
    private static final LongPrefDelegate unlockTimeStore = new LongPrefDelegate(new Date().getTime(), null, "adsTimeUntilUnlocked", RewardTimeClamp.instance, 2, null);

    public final Activity getActivity() {
        return this.activity;
    }

    public final String getAdUnit() {
        return this.adUnit;
    }

    @Override
    public void onRewardedVideoAdClosed() {
        this.notifyNotWatched();
    }

    private final void notifyNotWatched() {
        WaitDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        this.publishError("User didn't watch the ad");
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        this.notifyNotWatched();
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        WaitDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Shows the ad as soon as it loads, so for the caller loading and showing are one step.
        this.getRewardedVideoAd().show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        // Both the days and coins reward types grant one day. Any other type, or a null one,
        // grants nothing but still completes the subject.
        String type = rewardItem.getType();
        if (type != null) {
            byte match = -1;
            // The hashCode switch only narrows the candidates; equals confirms the match before
            // match is set.
            switch (type.hashCode()) {
                case 3076183:
                    if (type.equals("days")) {
                        match = 1;
                    }
                    break;
                case 94839810:
                    if (type.equals("coins")) {
                        match = 0;
                    }
            }

            switch (match) {
                // Case 0 falls through into case 1, so both types add exactly one day.
                case 0:
                case 1:
                    timer.addDays(1);
            }
        }

        this.notifyRewardSuccess(rewardItem);
    }

    @Override
    public void onRewardedVideoAdOpened() {
    }

    @Override
    public void onRewardedVideoStarted() {
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        WaitDialog dialog = this.progressDialog;
        if (dialog != null) {
            dialog.dismiss();
        }

        // Turns the SDK error code into a user message. For example, code 2 becomes the network
        // error text followed by the retry hint.
        this.publishError(timer.getErrorMessage(errorCode));
    }

    private final void notifyRewardSuccess(RewardItem rewardItem) {
        this.withSubject(new SubjectSuccessSetter(rewardItem));
    }

    private final void publishError(String message) {
        this.withSubject(new SubjectErrorSetter(message));
    }

    // Only acts on a pending subject that hasn't received a result yet
    private final void withSubject(Function1<? super SingleSubject<RewardItem>, Unit> action) {
        // Without a subject, as before any unlockWithAd call, every callback leaves no result for
        // anyone.
        SingleSubject<RewardItem> current = this.subject;
        if (current != null) {
            if (!current.hasValue() && !current.hasThrowable()) {
                action.invoke(current);
            }
        }
    }

    public final void setProgressDialog(WaitDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public final WaitDialog getProgressDialog() {
        return this.progressDialog;
    }

    public final void setPendingSubject(SingleSubject<RewardItem> subject) {
        this.subject = subject;
    }

    public final Single<RewardItem> unlockWithAd() {
        // Defers the whole attempt to UnlockAttempt. The returned Single is either the pending
        // subject or an immediate error.
        return RxExtensionsKt.flatMapBackground(new UnlockAttempt());
    }

    public final void resumeAd() {
        this.getRewardedVideoAd().resume(this.activity);
    }

    public final void showAd() {
        this.getRewardedVideoAd().show();
    }

    public final void pauseAd() {
        this.getRewardedVideoAd().pause(this.activity);
    }

    public final RewardedVideoAd getRewardedVideoAd() {
        return this.rewardedVideoAdLazy.getValue();
    }

    /**
     * Static accessor so the inner UnlockAttempt can read the private test device list.
     */
    public static final String[] getTestDeviceIds(RewardedVideoAds ads) {
        return ads.testDeviceIds;
    }

    public static final LongPrefDelegate getUnlockTimeStore() {
        return unlockTimeStore;
    }

    /**
     * Whole days left before another unlock is allowed, rounded up.
     */
    public static final long getUnlockedDays() {
        return timer.getDaysRemaining();
    }

    public static final String getUnlockMessage() {
        return timer.getUnlockMessage();
    }

    public RewardedVideoAds(Activity activity, String adUnit) {
        this.activity = activity;
        this.adUnit = adUnit;
        this.rewardedVideoAdLazy = LazyKt.lazy(new RewardedVideoAdFactory());
        this.testDeviceIds = new String[]{"5456FF900F1F442112ABBF34150CFA1D", "2B8ABEFE1B654D5D03B7C8002CDB352D"};
    }

    private final class RewardedVideoAdFactory extends Lambda<RewardedVideoAd> implements Function0<RewardedVideoAd> {
        @Override
        public RewardedVideoAd invoke() {
            RewardedVideoAd rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(RewardedVideoAds.this.getActivity());
            rewardedVideoAd.setRewardedVideoAdListener(RewardedVideoAds.this);
            return rewardedVideoAd;
        }

        RewardedVideoAdFactory() {
            super(0);
        }
    }

    private final class UnlockAttempt extends Lambda<Single<RewardItem>> implements Function0<Single<RewardItem>> {
        @Override
        public Single<RewardItem> invoke() {
            // When consent does not yet allow ads, the user is asked. If the answer still
            // disallows them, the attempt ends with a RuntimeException that carries no message.
            if (!AdsConsent.consent.canShowAds().blockingGet()) {
                ConsentStatus consentStatus = AdsConsent.consent.requestStatus(RewardedVideoAds.this.getActivity()).blockingGet();
                if (!AdsConsentKt.getShowAds(consentStatus)) {
                    return Single.error(new RuntimeException((String) null));
                }
            }
            BillingHelper.refresh(BillingHelper.getCurrent());
            // Any time left on the timer blocks a new unlock. For example, right after a reward
            // the end date is about a day ahead, so getDaysRemaining is 1 and the attempt fails
            // with this message.
            if (timer.getDaysRemaining() > 0L) {
                return Single.error(new RuntimeException("You can only unlock 1 day at a time. Come back tomorrow :)"));
            }
            SingleSubject<RewardItem> newSubject = SingleSubject.create();
            Single<RewardItem> result = newSubject.doOnDispose(new Action() {
                @Override
                public void run() {
                    WaitDialog dialog = RewardedVideoAds.this.getProgressDialog();
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // The new subject replaces any earlier pending one before the dialog is shown, so
            // callbacks from now on complete this attempt.
            RewardedVideoAds.this.setPendingSubject(newSubject);
            RewardedVideoAds.this.setProgressDialog(WaitDialog.show(RewardedVideoAds.this.getActivity(), "Loading Ad..."));
            AdRequest.Builder builder = new AdRequest.Builder();
            // Adds the non-personalized flag when consent calls for it, blocking on the consent
            // check.
            AdsConsentKt.addNonPersonalizedExtras(builder);
            for (String testDeviceId : getTestDeviceIds(RewardedVideoAds.this)) {
                builder.addTestDevice(testDeviceId);
            }
            final AdRequest request = builder.build();
            final class AdLoadAction extends Lambda<Unit> implements Function0<Unit> {
                @Override
                public Unit invoke() {
                    RewardedVideoAds.this.getRewardedVideoAd().loadAd(RewardedVideoAds.this.getAdUnit(), request);
                    return Unit.INSTANCE;
                }

                AdLoadAction() {
                    super(0);
                }
            }
            // loadAd runs on the main thread. The subject is returned at once, wrapped so that a
            // dispose dismisses the wait dialog, and completes later from onRewarded, the close
            // and leave callbacks, or onRewardedVideoAdFailedToLoad.
            RxExtensionsKt.runOnMainThread(new AdLoadAction());
            return result;
        }

        UnlockAttempt() {
            super(0);
        }
    }

    /**
     * Reads and moves the unlock end time held in unlockTimeStore, always through the shared timer
     * instance.
     */
    public static final class RewardTimer {
        /**
         * Property handle passed to the long preference delegate on every read and write.
         */
        static final KProperty[] delegates = new KProperty[]{Reflection.mutableProperty1(new MutablePropertyReference1Impl(Reflection.getOrCreateKotlinClass(RewardTimer.class), "currentRewardDate", "getCurrentRewardDate()J"))};

        /**
         * Rounds positive time left up to whole days: 1 ms gives 1, and 90,000,000 ms gives 2.
         * Zero or negative time gives 0.
         */
        public final long getDaysRemaining() {
            long millisLeft = CommonHelpers.diffMillis(new Date(RewardedVideoAds.timer.getCurrentRewardDate()), new Date());
            long days = 0L;
            if (millisLeft > 0L) {
                double millis = millisLeft;
                double millisPerDay = 86400000L;
                days = (long) Math.ceil(millis / millisPerDay);
            }
            return days;
        }

        /**
         * Same rounding in hours: 5,400,000 ms is 1.5 hours and reports 2.
         */
        public final long getHoursRemaining() {
            long millisLeft = CommonHelpers.diffMillis(new Date(RewardedVideoAds.timer.getCurrentRewardDate()), new Date());
            double hours;
            if (millisLeft > 0L) {
                double millis = millisLeft;
                double millisPerHour = 3600000L;
                hours = Math.ceil(millis / millisPerHour);
            } else {
                hours = 0.0;
            }
            return (long) hours;
        }

        public final String getUnlockMessage() {
            return "You can use the app for free for " + RewardedVideoAds.timer.getHoursRemaining() + " more hours! Come back after that to unlock more days!";
        }

        /**
         * Moves the end date forward from its stored value, not from now, by 86,400,000 ms per
         * day.
         */
        public final void addDays(int days) {
            this.setCurrentRewardDate(this.getCurrentRewardDate() + (long) days * 86400000L);
        }

        /**
         * Codes 0 to 3 match the AdRequest constants for internal error, invalid request, network
         * error and no fill. Any other code keeps the generic text with the number, e.g. 7 gives
         * the code 7 message.
         */
        public final String getErrorMessage(int errorCode) {
            String message = "Ad failed to load with error code " + errorCode;
            switch (errorCode) {
                case 0:
                    message = "There was an internal error requesting the ad.";
                    break;
                case 1:
                    message = "The ad request was invalid. Please contact the app's developer.";
                    break;
                case 2:
                    message = "The ad could not load because of a network error.";
                    break;
                case 3:
                    message = "No ad is available at this time.";
            }

            StringBuilder builder = (new StringBuilder()).append(message);
            String suffix;
            // Only the retryable causes get the retry hint; code 1 and unknown codes end without
            // it.
            switch (errorCode) {
                case 0:
                case 2:
                case 3:
                    suffix = " Please try again";
                    break;
                default:
                    suffix = "";
            }

            return builder.append(suffix).toString();
        }

        public final void setCurrentRewardDate(long date) {
            RewardedVideoAds.getUnlockTimeStore().setValue(this, delegates[0], date);
        }

        public final long getCurrentRewardDate() {
            return RewardedVideoAds.getUnlockTimeStore().getValue(this, delegates[0]);
        }

        private RewardTimer() {
        }

        /**
         * Public constructor used for the static timer; the marker argument is ignored.
         */
        public RewardTimer(DefaultConstructorMarker marker) {
            this();
        }
    }
}
