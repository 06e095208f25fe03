/*
 * Stand-in for com.google.android.gms.ads.AdSize of Google Mobile Ads (not served here): the size
 * of a banner in dp. Only SMART_BANNER is used: as wide as the screen, 50 dp high (a phone's
 * banner height).
 */
package com.google.android.gms.ads;

public final class AdSize {
    static final int FULL_WIDTH = -1;
    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, 50);

    final int width;
    final int height;

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
