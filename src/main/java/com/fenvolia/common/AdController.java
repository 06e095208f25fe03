/*
 * Adds a banner ad to an activity's main layout and preloads an interstitial ad, both gated on ad
 * consent. The constructor takes the first child of the activity's content frame as the layout and
 * starts loadAds on a background thread. View work and ad creation are then posted back to the
 * main thread. The shared-preferences key fullscreenadsyeah holds a timestamp that limits how
 * often an interstitial is loaded, and showInterstitial refreshes it when it acts on an existing
 * interstitial.
 */
package com.fenvolia.common;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvolia.common.ads.AdsConsent;
import com.fenvolia.common.ads.AdsConsentKt;
import com.fenvolia.common8.AndroidVersion;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import io.reactivex.disposables.Disposable;
import kotlin.Unit;

public class AdController {
    private AdView bannerAd;
    private InterstitialAd interstitialAd;
    private Context context;
    private Point screenSize;

    public AdController(Activity activity, boolean showBanners, boolean showInterstitial) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        // If the content frame has no child, mainLayout is null and the banner step is skipped
        // later.
        ViewGroup mainLayout = (ViewGroup) content.getChildAt(0);
        initAds(activity, showBanners, showInterstitial, mainLayout);
    }

    private void initAds(final Context context, boolean showBanners, boolean showInterstitial, ViewGroup mainLayout) {
        // start is always true on this path, so the banner is inserted at index 0, above the
        // existing content.
        loadAdsAsync(context, showBanners, showInterstitial, mainLayout, true);
    }


    @TargetApi(17)
    public Point getScreenSize(Context context) {
        // Cached after the first call, so later calls return the first measurement regardless of
        // the context passed.
        if (screenSize == null) {
            Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            screenSize = new Point();
            // getRealSize reports the full display size, including areas taken by system
            // decoration.
            display.getRealSize(screenSize);

        }
        return screenSize;
    }

    private Disposable loadAdsAsync(Context context, boolean showBanners, boolean showInterstitial, ViewGroup mainLayout, boolean start) {
        // Stored so showInterstitial can write the preference later without a context argument.
        this.context = context;
        return RxExtensionsKt.runInBackground(() -> loadAds(context, showBanners, mainLayout, start, showInterstitial));
    }

    private Unit loadAds(Context context, boolean showBanners, ViewGroup mainLayout, boolean start, boolean showInterstitial) {
        // When the consent check yields false, neither the banner nor the interstitial is loaded.
        if (!AdsConsent.canShowAds().blockingGet()) return Unit.INSTANCE;

        String fullScreenAdUnit = context.getString(AppResources.ResourceStrings.ad_unit_full_screen);
        // The interstitial branch is nested inside this check, so showBanners false also skips the
        // interstitial.
        if (showBanners && AndroidVersion.isAtLeast(14)) {
            String theAdUnit = context.getString(AppResources.ResourceStrings.ad_unit_screens);

            AdRequest.Builder adRequestBuilder = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .addTestDevice("5EC2A365906BABCBE76AA4DE0D03060A")
                    .addTestDevice("602788C2AFB5DC263AF082764AD05879")
                    .addTestDevice("54BC9C56FED3C595DCA105665999D045")
                    .addTestDevice("2B23325EE3027F4203A157E3F3934CE2")
                    .addTestDevice("51F27319C21E78513D5C02CCA8D9C329")
                    .addTestDevice("CCE02D27DD89B36F36AD1D6FE5D331F5");
            // Consent extras are added before the request is built, so the banner and the
            // interstitial share one request.
            AdsConsentKt.addNonPersonalizedExtras(adRequestBuilder);
            final AdRequest adRequest = adRequestBuilder.build();

            // An empty ad unit or a missing layout skips only the banner; the interstitial branch
            // still runs.
            if (theAdUnit != null && !"".equals(theAdUnit) && mainLayout != null) {
                new MainThreadRunner().post(() -> showBanner(context, theAdUnit, start, mainLayout, adRequest));
            }

            if (showInterstitial) {
                if (fullScreenAdUnit != null && !"".equals(fullScreenAdUnit)) {
                    // The first run stores the current time, so the 30-minute interval is counted
                    // from that point.
                    if (!SharedPrefs.hasKey(context, "fullscreenadsyeah")) {
                        SharedPrefs.putCurrentTime(context, "fullscreenadsyeah");
                    }

                    // Interstitials are loaded at most once every 30 minutes
                    if (!SharedPrefs.isSecondPassed(context, "fullscreenadsyeah", 1800, false, false)) {
                        return Unit.INSTANCE;
                    }

                    // Runs on the main thread through MainThreadRunner, because this method itself
                    // runs in the background.
                    new MainThreadRunner().post(new Runnable() {
                        @Override
                        public void run() {
                            AdController.this.interstitialAd = new InterstitialAd(context);
                            interstitialAd.setAdUnitId(fullScreenAdUnit);
                            interstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdLoaded() {
                                    Log.v("ADS", "Interstitial loaded");
                                }

                            });
                            interstitialAd.loadAd(adRequest);
                        }
                    });
                }
            }
        }
        return Unit.INSTANCE;
    }


    private void showBanner(Context context, String theAdUnit, boolean start, ViewGroup mainLayout, AdRequest adRequest) {
        bannerAd = new AdView(context);
        // Below API 18 the banner keeps its default layout params instead of the full screen
        // width.
        if (AndroidVersion.isAtLeast(18)) {
            Point screenSize = getScreenSize(context);
            bannerAd.setLayoutParams(new LinearLayout.LayoutParams(screenSize.x, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        bannerAd.setAdSize(AdSize.SMART_BANNER);

        bannerAd.setAdUnitId(theAdUnit);
        // start chooses between index 0 and the end of mainLayout.
        if (start)
            mainLayout.addView(bannerAd, 0);
        else
            mainLayout.addView(bannerAd);
        bannerAd.loadAd(adRequest);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                Log.v("ADS", "Ad loaded");
            }
        });
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            // Restarts the 30-minute interval at this moment, so the next load in loadAds is timed
            // from here.
            SharedPrefs.putCurrentTime(context, "fullscreenadsyeah");
            interstitialAd.show();
        }
    }

    public void hideBanner() {
        pauseBanner();
        // pauseBanner runs before the banner is hidden; resumeBanner does not make it visible
        // again.
        if (bannerAd != null)
            bannerAd.setVisibility(View.GONE);
    }

    public void pauseBanner() {
        if (bannerAd != null)
            bannerAd.pause();
    }

    public void resumeBanner() {
        if (bannerAd != null)
            bannerAd.resume();
    }
}
