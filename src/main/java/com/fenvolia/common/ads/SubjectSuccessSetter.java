/*
 * Completes a pending unlock subject with the reward item that the SDK delivered. withSubject
 * calls it only on an unfinished subject. SingleSubject ignores a later onSuccess and rejects a
 * null item with a NullPointerException.
 */
package com.fenvolia.common.ads;

import com.google.android.gms.ads.reward.RewardItem;

import io.reactivex.subjects.SingleSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SubjectSuccessSetter extends Lambda<Unit> implements Function1<SingleSubject<RewardItem>, Unit> {
    final RewardItem rewardItem;

    @Override
    public Unit invoke(SingleSubject<RewardItem> subject) {
        this.emitSuccess(subject);
        return Unit.INSTANCE;
    }

    public final void emitSuccess(SingleSubject<RewardItem> subject) {
        subject.onSuccess(this.rewardItem);
    }

    SubjectSuccessSetter(RewardItem rewardItem) {
        super(1);
        this.rewardItem = rewardItem;
    }
}
