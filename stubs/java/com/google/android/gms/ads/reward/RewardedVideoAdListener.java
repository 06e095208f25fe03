/*
 * Stand-in for com.google.android.gms.ads.reward.RewardedVideoAdListener of Google Mobile Ads (not
 * served here): the events of a rewarded video. The stand-in video never loads, so only
 * onRewardedVideoAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoAdListener {
    void onRewarded(RewardItem reward);

    void onRewardedVideoAdLeftApplication();

    void onRewardedVideoAdClosed();

    void onRewardedVideoAdFailedToLoad(int errorCode);

    void onRewardedVideoAdLoaded();

    void onRewardedVideoAdOpened();

    void onRewardedVideoStarted();

    void onRewardedVideoCompleted();
}
