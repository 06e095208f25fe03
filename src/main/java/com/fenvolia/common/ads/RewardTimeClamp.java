/*
 * Function handed to the unlock time preference that bounds the stored end time of a free-use
 * period. A stored value outside the window is rewritten through the shared timer, so the
 * preference itself is corrected, not just the returned value.
 */
package com.fenvolia.common.ads;

import java.util.Date;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class RewardTimeClamp extends Lambda<Long> implements Function1<Long, Long> {
    public static final RewardTimeClamp instance;

    @Override
    public Long invoke(Long value) {
        return this.clamp(((Number) value).longValue());
    }

    // Resets the stored date to now when it lies in the past or more than a day ahead
    public final long clamp(long currentRewardDate) {
        long now = (new Date()).getTime();
        long result;
        // Both ends of the window are inclusive: a date exactly at now, or exactly at now plus
        // 86,400,000 ms, is kept.
        if (currentRewardDate <= (long) 86400000 + now && currentRewardDate >= now) {
            result = currentRewardDate;
        } else {
            // After this write getDaysRemaining reads 0, so an expired or out-of-range period
            // allows a new unlock.
            RewardedVideoAds.timer.setCurrentRewardDate(now);
            result = now;
        }

        return result;
    }

    RewardTimeClamp() {
        super(1);
    }

    static {
        instance = new RewardTimeClamp();
    }
}
