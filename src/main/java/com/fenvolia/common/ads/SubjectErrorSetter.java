/*
 * Fails a pending unlock subject with a RuntimeException that carries the given message.
 * withSubject calls it only on a subject that has no result yet, because RxJava sends a second
 * onError on a finished SingleSubject to RxJavaPlugins.onError.
 */
package com.fenvolia.common.ads;

import com.google.android.gms.ads.reward.RewardItem;

import io.reactivex.subjects.SingleSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class SubjectErrorSetter extends Lambda<Unit> implements Function1<SingleSubject<RewardItem>, Unit> {
    final String message;

    @Override
    public Unit invoke(SingleSubject<RewardItem> subject) {
        this.emitError(subject);
        return Unit.INSTANCE;
    }

    public final void emitError(SingleSubject<RewardItem> subject) {
        subject.onError(new RuntimeException(this.message));
    }

    SubjectErrorSetter(String message) {
        super(1);
        this.message = message;
    }
}
