/*
 * Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (not served here): the size
 * of a banner. Only SMART_BANNER (screen wide, height by screen) is used.
 */
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize SMART_BANNER = new AdSize();

    private AdSize() {
    }
}
