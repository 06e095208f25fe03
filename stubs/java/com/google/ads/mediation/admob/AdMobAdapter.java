/*
 * Stand-in for com.google.ads.mediation.admob.AdMobAdapter of Google Mobile Ads (not served here):
 * only its class is used, as the key of the network extras ("npa") in an AdRequest.
 */
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
