/*
 * startActivityRx runs one request through a blank activity. withActivity starts an
 * ActivityBlankRx, and the runner wraps it in an anonymous RxActivityResult that launches the
 * target with the request code from args. The answer travels through
 * ActivityBlankRx.onActivityResult and the tagged fragment to the returned value. withActivity
 * then finishes the blank activity. The args fields feed intent creation, parsing and the fallback
 * for missing data.
 */
package com.fenvolia.reactive.rx.activityresult;

import android.content.Intent;
import android.os.Bundle;

import com.fenvolia.reactive.ActivityBlankRx;
import com.fenvolia.reactive.ActivityRxKt;

import io.reactivex.Single;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityStartRxKt {
    public static final <TResult> Single<TResult> startActivityRx(final StartActivityArgs<? extends TResult> args) {
        Intrinsics.checkParameterIsNotNull(args, "args");
        return ActivityRxKt.withActivity(new kotlin.jvm.functions.Function1() {
            public final Single<TResult> invoke(final ActivityBlankRx receiver) {
                Intrinsics.checkParameterIsNotNull(receiver, "receiver$0");
                // The blank activity hosts the fragment, so the launched activity answers to it
                // and its onActivityResult forwards the result.
                return new RxActivityResult<TResult>(receiver) {
                    @Override
                    protected Intent createIntent(RequestCode requestArgs) {
                        ActivityTarget target = args.getTarget();
                        Intent intent;
                        // A class target gets a new intent with extras copied only when present;
                        // an intent target is used unchanged; any other subtype throws.
                        if (target instanceof ActivityClassTarget) {
                            Intent activityIntent = new Intent(receiver, ((ActivityClassTarget)target).getActivityClass());
                            Bundle extras = ((ActivityClassTarget)target).getExtras();
                            if (extras != null) {
                                activityIntent.putExtras(extras);
                            }

                            intent = activityIntent;
                        } else {
                            if (!(target instanceof IntentTarget)) {
                                throw new kotlin.NoWhenBranchMatchedException();
                            }

                            intent = ((IntentTarget)target).getIntent();
                        }

                        return intent;
                    }

                    @Override
                    protected TResult parseResult(Intent intent) {
                        Intrinsics.checkParameterIsNotNull(intent, "intent");
                        return args.getConvertResults().invoke(intent);
                    }

                    public final Single<TResult> startActivity() {
                        // The request code from args is wrapped so the fragment tag and the result
                        // check use the same number.
                        return this.start(new RequestCode(args.getRequestCode()));
                    }

                    @Override
                    protected TResult getCancelResult() {
                        // Lets StartActivityArgs.defaultResult answer an OK result that carries no
                        // data.
                        return args.getDefaultResult();
                    }
                }.startActivity();
            }

            public Object invoke(Object activity) {
                return this.invoke((ActivityBlankRx)activity);
            }
        });
    }
}
