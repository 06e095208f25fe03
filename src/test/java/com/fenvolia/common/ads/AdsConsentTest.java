/*
 * Checks the ad consent flow and the rewarded-ad day unlock. answer clicks a button on the alert
 * that is showing, or none when given 0, then polls the main looper until the observer holds a
 * value or an error. Consent answers are stored in preferences and decide canShowAds. The unlock
 * is driven by calling the reward callback directly and by writing the stored unlock time.
 */
package com.fenvolia.common.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import com.fenvolia.common.MainLoop;
import com.fenvolia.common.SharedPrefs;
import com.google.android.gms.ads.reward.RewardItem;
import io.reactivex.observers.TestObserver;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsConsentTest {
    /**
     * One day in milliseconds, used to place the stored unlock time three days in the past.
     */
    private static final long DAY = 86_400_000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static <T> TestObserver<T> answer(TestObserver<T> observer, int button) {
        // Button 0 skips the click, for calls that finish without showing a dialog.
        if (button != 0) MainLoop.alert().getButton(button).performClick();
        // Values and errors both count, so the wait ends on success and on failure alike.
        MainLoop.until("an answer", () -> observer.valueCount() + observer.errorCount() > 0);
        return observer;
    }

    @Test
    public void theConsentDialogAsksAndStoresTheAnswer() {
        TestObserver<ConsentStatus> yes = answer(AdsConsent.requestConsentStatus(activity).test(), DialogInterface.BUTTON_POSITIVE);
        yes.assertValue(ConsentStatus.PERSONALIZED);
        // The answer is stored by its enum name under a preference key.
        assertEquals("PERSONALIZED", SharedPrefs.getString2(app, "admobuserConsented"));
        assertTrue(AdsConsent.canShowAds().blockingGet());

        // The neutral button opens a web page, the next started activity, and leaves the status
        // unknown, which disallows ads.
        TestObserver<ConsentStatus> learnMore = answer(AdsConsent.requestConsentStatus(activity).test(), DialogInterface.BUTTON_NEUTRAL);
        learnMore.assertValue(ConsentStatus.UNKNOWN);
        assertEquals("https://adsapp.example/adcompanies.html", shadowOf(activity).getNextStartedActivity().getDataString());
        assertFalse(AdsConsent.canShowAds().blockingGet());

        // "No" declines tailored ads only: ads stay allowed, as non-personalized ones
        TestObserver<ConsentStatus> no = answer(AdsConsent.requestConsentStatus(activity).test(), DialogInterface.BUTTON_NEGATIVE);
        no.assertValue(ConsentStatus.NON_PERSONALIZED);
        assertEquals("NON_PERSONALIZED", SharedPrefs.getString2(app, "admobuserConsented"));
        assertTrue(AdsConsent.canShowAds().blockingGet());
        // Besides allowing ads, the consent object then reports that non-personalized ads should
        // be shown.
        assertTrue(AdsConsent.consent.getShouldShowNonPersonalizedAds().blockingGet());
    }

    @Test
    public void aRewardedVideoAsksConsentAndARewardUnlocksOneDay() {
        RewardedVideoAds ads = new RewardedVideoAds(activity, "stand-in-rewarded");
        // A neutral answer ends the unlock with an error and leaves ads disallowed.
        answer(ads.unlockWithAd().test(), DialogInterface.BUTTON_NEUTRAL).assertError(RuntimeException.class);
        assertFalse(AdsConsent.canShowAds().blockingGet());

        TestObserver<RewardItem> attempt = answer(ads.unlockWithAd().test(), DialogInterface.BUTTON_POSITIVE);
        // With consent given, no ad loads, and the observer gets that as an error with this
        // message.
        attempt.assertErrorMessage("No ad is available at this time. Please try again");

        // The stand-in never grants a reward, so the test plays the SDK's reward callback. A
        // stored unlock time in the past counts from now.
        SharedPrefs.putLong(app, "adsTimeUntilUnlocked", System.currentTimeMillis() - 3 * DAY);
        // The reward is passed as a lambda giving only its type; because the stored time lies in
        // the past, the day counts from now.
        ads.onRewarded(() -> "days");
        assertEquals(1, RewardedVideoAds.getUnlockedDays());
        // With a day already unlocked, the next attempt fails at once without a dialog, hence
        // button 0.
        answer(ads.unlockWithAd().test(), 0).assertErrorMessage("You can only unlock 1 day at a time. Come back tomorrow :)");
        // A second day would lie more than a day ahead, which RewardTimeClamp resets to now.
        ads.onRewarded(() -> "coins");
        assertEquals(0, RewardedVideoAds.getUnlockedDays());
    }
}
