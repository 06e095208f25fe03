/*
 * Tasker action service that builds an action plugin from each incoming intent and runs it. A
 * plugin that names a long-running activity is handed to that activity instead. Otherwise its fire
 * result is obtained synchronously, either from fireBase() or by waiting on its callback form, and
 * is then reported through ServiceLongRunningTaskerAction.signalFinish.
 */
package com.fenvolia.common.tasker;

import android.content.Intent;

import com.fenvolia.common.Util;

import io.reactivex.Single;

public abstract class IntentServiceFire extends IntentServiceTasker<IntentTaskerActionPlugin> {
    @Override
    protected String getForegroundTitle(){
        return "Tasker Action";
    }

    public IntentServiceFire() {
        super("IntentServiceFire");

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        IntentTaskerActionPlugin intentTaskerPlugin = getIntentFactoryNotNull().get(intent, true, false);
        if (intentTaskerPlugin != null) {
            ActionFireResult fireResult = null;
            try {
                Class<?> longRunningClassActivity = intentTaskerPlugin.getLongRunningActivityClass();
                if (longRunningClassActivity != null) {
                    intent.setClass(this, longRunningClassActivity);
                    // A Service context needs FLAG_ACTIVITY_NEW_TASK to start an activity, and
                    // setFlags replaces any flags the incoming intent carried; the early return
                    // means signalFinish is not called here.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    return;
                }
                // blockingGet holds this worker thread until a result arrives; any throwable,
                // including one from the activity start above, becomes an error ActionFireResult
                // so that signalFinish is still reached.
                fireResult = fireTaskerIntent(intentTaskerPlugin).blockingGet();
            } catch (Throwable throwable) {
                Util.handleException(throwable);
                fireResult = new ActionFireResult(throwable);
            }
            ServiceLongRunningTaskerAction.signalFinish(this, intentTaskerPlugin, fireResult);
        }
    }

    private Single<ActionFireResult> fireTaskerIntent(final IntentTaskerActionPlugin intentTaskerPlugin) {
        // A non-null synchronous result is wrapped directly; null means the plugin answers through
        // the callback overload, so the Single emits only when that callback runs.
        final ActionFireResult actionFireResult = intentTaskerPlugin.fireBase();
        if (actionFireResult == null) {
            return Single.create(emitter -> intentTaskerPlugin.fireBase(result -> emitter.onSuccess(result)));
        }
        return Single.just(actionFireResult);
    }
}
