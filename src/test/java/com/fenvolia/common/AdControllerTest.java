/*
 * Checks how the lite log screen shows ads. Without a stored consent it adds no banner and creates
 * no interstitial; with consent it puts a banner above the spinner and list, but creates an
 * interstitial only when the time stamp from an earlier screen is over 30 minutes old. Each test
 * opens at most one screen at a time through openLiteLogs, and closeScreen takes down the one
 * before. Ad state is read from the view tree, and by reflection from the screen's private fields.
 */
package com.fenvolia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.view.ViewGroup;
import com.fenvolia.log.ActivityLogTabs;
import com.google.android.gms.ads.AdView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AdControllerTest {
    private ActivityController<ActivityLogTabs> screen;

    /**
     * Closes any earlier screen first, then opens the log screen with the lite extra set, fully
     * resumed.
     */
    private ActivityLogTabs openLiteLogs() {
        closeScreen();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityLogTabs.class).putExtra("EXTRA_IS_LITE", true);
        screen = Robolectric.buildActivity(ActivityLogTabs.class, intent).setup();
        return screen.get();
    }

    // One log screen runs at a time, as on a device: a stopped screen leaves the event bus, which
    // outlives the test (with two live ones the main looper never goes idle).
    @After
    public void closeScreen() {
        // Steps through pause, stop and destroy in lifecycle order.
        if (screen != null) screen.pause().stop().destroy();
        screen = null;
    }

    private static boolean hasBanner(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is expected as the first child of the layout that was set as content; the
        // cast fails if that child is not a ViewGroup.
        return ((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof AdView;
    }

    private static Object interstitial(ActivityLogTabs activity) {
        // Reads the screen's private controller, then its interstitial field; null there means
        // none was created.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "adController"), "interstitialAd");
    }

    @Test
    public void withoutConsentTheLiteLogScreenLoadsNoAds() {
        ActivityLogTabs logs = openLiteLogs();
        MainLoop.run(500);
        assertFalse(hasBanner(logs));
        assertNull(interstitial(logs));
    }

    @Test
    public void withConsentItRequestsABannerAndAfterHalfAnHourAnInterstitial() {
        Context app = RuntimeEnvironment.getApplication();
        // Stores the consent under the key the ad code reads, before the screen opens.
        SharedPrefs.putString(app, "admobuserConsented", "PERSONALIZED");
        ActivityLogTabs first = openLiteLogs();
        MainLoop.until("the banner", () -> hasBanner(first));
        MainLoop.run(300); // the stand-in reports "failed to load"; the banner stays in place
        assertTrue(hasBanner(first));
        ViewGroup layout = (ViewGroup) ((ViewGroup) first.findViewById(android.R.id.content)).getChildAt(0);
        // 50 dp in pixels: a density of 2.0 gives 100.
        assertEquals("a 50 dp banner", Math.round(50 * app.getResources().getDisplayMetrics().density), layout.getChildAt(0).getHeight());
        // The spinner and list are the second and third children, and each must still have a
        // height.
        assertTrue("the spinner and list keep the rest", layout.getChildAt(1).getHeight() > 0 && layout.getChildAt(2).getHeight() > 0);
        assertNull("no interstitial in the first 30 minutes", interstitial(first));

        // The first screen stamped the time; 31 minutes pass.
        Time stamp = SharedPrefs.getTime(app, "fullscreenadsyeah");
        // Moves the stored stamp back by 31 × 60,000 = 1,860,000 ms, which is past the 30-minute
        // gap.
        stamp.set(stamp.toMillis(false) - 31 * 60_000L);
        SharedPrefs.putTime(app, "fullscreenadsyeah", stamp);
        // The new screen reads the aged stamp when it starts, which is what should let it create
        // an interstitial.
        ActivityLogTabs later = openLiteLogs();
        MainLoop.until("the interstitial", () -> interstitial(later) != null);
        MainLoop.run(100);
    }
}
