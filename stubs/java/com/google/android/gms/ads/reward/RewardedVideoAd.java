/*
 * Stand-in for com.google.android.gms.ads.reward.RewardedVideoAd of Google Mobile Ads (not served
 * here): a rewarded video, got from MobileAds.getRewardedVideoAdInstance.
 */
package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface RewardedVideoAd {
    void setRewardedVideoAdListener(RewardedVideoAdListener listener);

    void loadAd(String adUnitId, AdRequest adRequest);

    void show();

    void pause(Context context);

    void resume(Context context);
}
