/*
 * Receives Tasker's fire broadcasts and dispatches the matching plugin action. On an ordered
 * broadcast, a long-running action sets result code 3 and is handed to its service, or to its
 * activity when there is no service. Any other action is fired directly, and its result code and
 * variables are sent back either at once or through a callback. On a non-ordered broadcast, an
 * action needing a longer timeout only posts a notification. Otherwise it follows the same
 * long-running path, or fires directly and ignores the result.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.fenvolia.analytics.ActivityTracker;
import com.fenvolia.common.AppResources;
import com.fenvolia.common8.NotificationInfo;
import com.fenvolia.common8.ServiceCompat;

public abstract class BroadcastReceiverFire extends BroadcastReceiverTasker<IntentTaskerActionPlugin> {

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Read before super.onReceive, whose goAsync takes the pending result that answers it.
        final boolean ordered = isOrderedBroadcast();
        super.onReceive(context, intent);
        Log.v("TaskerPlugin", "Receiving Start: " + intent.getStringExtra("net.dinglisch.android.tasker.extras.COMPLETION_INTENT"));

        // Returns early, leaving the broadcast result untouched, when the factory builds no action
        // intent.
        IntentTaskerActionPlugin tasker = getIntentFactoryNotNull().get(intent, false, false);
        if (tasker == null) {
            finishAsync();
            return;
        }
        // A service class takes precedence over the activity class for long-running actions.
        Class<?> serviceClass = tasker.getLongRunningServiceClass();
        if (ordered) {
            if (tasker.isLongRunning()) {
                // The result code is set before the service or activity starts, so the broadcast
                // finishes without waiting for the long-running work.
                setResultCodeAsync(3);
                Class<?> longrunningClass = tasker.getLongRunningActivityClass();
                if (serviceClass != null) {
                    startLongRunningService(context, intent, serviceClass);
                    trackService(context, tasker);
                } else {
                    intent.setClass(context, longrunningClass);
                    // NEW_TASK is needed because the activity is started from a receiver context,
                    // not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    trackActivity(context, tasker);
                }
                finishAsync();
            } else {
                trackDirect(context, tasker);
                ActionFireResult result = tasker.fireBase();

                // A non-null result means the action finished at once; null sends it through the
                // callback overload, which reports when it completes.
                if (result != null) {
                    int resultCode = result.getFinishResultCode();
                    // Variables are set before the result code, and finishAsync comes last in both
                    // paths.
                    setVars(context, tasker);
                    setResultCodeAsync(resultCode);
                    finishAsync();
                } else {
                    tasker.fireBase(callbackResult -> {
                        int callbackResultCode = callbackResult.getFinishResultCode();
                        setVars(context, tasker);
                        setResultCodeAsync(callbackResultCode);
                        finishAsync();
                    });
                }

            }
        } else {
            //If the action requires a bigger timeout, notify the user to increase it.
            int timeoutRequired = tasker.isOrderedBroadcastRequired();
            // Any value other than -1000 is the required timeout in milliseconds, shown in
            // seconds; for example 30000 gives "more than 30 seconds", and the action does not
            // fire.
            if (timeoutRequired != -1000) {
                new NotificationInfo(context)
                        .setTitle("Can't run " + context.getString(AppResources.ResourceStrings.app_name) + " action")
                        .setText("Please set timeout to more than " + timeoutRequired / 1000 + " seconds in the Tasker configuration.")
                        .notifyAutomaticType();

            } else if (tasker.isLongRunning()) {
                setResultCodeAsync(3);
                Class<?> longrunningClass = tasker.getLongRunningActivityClass();
                if (serviceClass != null) {
                    startLongRunningService(context, intent, serviceClass);
                    trackService(context, tasker);
                } else {
                    intent.setClass(context, longrunningClass);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    trackActivity(context, tasker);
                }
                finishAsync();
            } else {
                trackDirect(context, tasker);
                // The callback ignores the result and finishAsync runs at once, since there is no
                // caller waiting for it.
                tasker.fireBase(result -> {

                });
                finishAsync();
            }
        }
    }

    public void trackDirect(Context context, IntentTaskerActionPlugin tasker) {
        ActivityTracker.track(context, this, tasker, "direct");
    }

    public void trackActivity(Context context, IntentTaskerActionPlugin tasker) {
        ActivityTracker.track(context, this, tasker, "activity");
    }

    public void trackService(Context context, IntentTaskerActionPlugin tasker) {
        ActivityTracker.track(context, this, tasker, "service");
    }

    @TargetApi(Build.VERSION_CODES.O)
    public void startLongRunningService(Context context, Intent intent, Class<?> serviceClass) {
        // Retargets the incoming intent itself, so all of Tasker's extras reach the service.
        intent.setClass(context, serviceClass);
        ServiceCompat.startServiceCompat(context, intent);
    }
}
