/*
 * Stand-in for com.google.android.gms.ads.AdListener of Google Mobile Ads (not served here): the
 * events of a banner or interstitial. The stand-in ads never load, so only onAdFailedToLoad is
 * ever called; onAdLoaded is there for the app to override.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
