/*
 * Stand-in for com.google.android.gms.ads.reward.RewardItem of Google Mobile Ads (not served
 * here): the reward a watched video grants, by its type ("days", "coins" ...).
 */
package com.google.android.gms.ads.reward;

public interface RewardItem {
    String getType();
}
