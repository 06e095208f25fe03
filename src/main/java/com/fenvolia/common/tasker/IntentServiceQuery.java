/*
 * Answers Tasker condition queries and offers a helper that asks every installed plugin to
 * re-query. onHandleIntent reads the ResultReceiver and the pass-through message id from the query
 * intent, builds a condition plugin through the factory, and sends back a result code with an
 * optional variables bundle. The static helper and its Companion first start every service that
 * handles the REQUEST_QUERY action. They then fall back to broadcasts, addressed only to receivers
 * in packages whose service was not started.
 */
package com.fenvolia.common.tasker;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.fenvolia.common.callback.ParamsCallback;
import com.fenvolia.log.ActivityLogTabs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class IntentServiceQuery extends IntentServiceTasker<IntentTaskerConditionPlugin> {
    /**
     * Single shared instance to which the static requestQueryThroughServiceOrBroadcast delegates.
     */
    public static final Companion Companion = new Companion();

    public IntentServiceQuery() {
        super("IntentServiceQuery");
    }

    @Override
    protected String getForegroundTitle(){
        return "Checking Tasker Condition";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final ResultReceiver resultReceiver = TaskerPlugin.Condition.getResultReceiver(intent);
        // Without a ResultReceiver there is nowhere to send the answer, so the intent is ignored.
        if (resultReceiver != null) {
            int messageId = TaskerPlugin.Event.retrievePassThroughMessageID(intent);
            IntentTaskerConditionPlugin intentTaskerPlugin = getIntentFactoryNotNull().get(intent);
            if (intentTaskerPlugin != null) {
                intentTaskerPlugin.setMessageId(messageId);
                Integer resultCode = null;
                Bundle resultExtras = new Bundle();

                // Result codes are 18 when onCalledByBroadcastReceiverQuery returns true, 17 for a
                // Tasker event whose message id is -1, and otherwise 16 or 17 from the condition
                // check.
                if (intentTaskerPlugin.onCalledByBroadcastReceiverQuery(intent)) {
                    resultCode = 18;
                } else {
                    // Event plugins such as IntentCommand answer 17 here when the retrieved id is
                    // -1, so their isConditionSatisfied is not run for such a query.
                    if (intentTaskerPlugin.isTaskerEvent() && messageId == -1) {
                        resultCode = 17;
                    }
                    if (resultCode == null) {
                        resultCode = getResultCodeFromConditionSatisfied(intentTaskerPlugin, resultExtras);
                    }
                }
                // resultExtras stays empty unless the condition was satisfied.
                resultReceiver.send(resultCode, resultExtras);
            }
        }
    }

    private int getResultCodeFromConditionSatisfied(final IntentTaskerConditionPlugin intentTaskerPlugin, Bundle resultExtras) {
        // The result starts at 17 and becomes 16 only when isConditionSatisfiedBase returns true;
        // only then are the local variables computed and stored under the Tasker variables extra.
        boolean isConditionSatisfied = intentTaskerPlugin.isConditionSatisfiedBase();
        int result = 17;

        if (isConditionSatisfied) {
            result = 16;
            resultExtras.putBundle("net.dinglisch.android.tasker.extras.VARIABLES", BroadcastReceiverTasker.updateTaskerVars(this, intentTaskerPlugin, new ParamsCallback<Context, Intent, HashMap<String, String>>() {
                @Override
                public HashMap<String, String> call(Context context, Intent intent) {
                    // Invoked through the ParamsCallback given to updateTaskerVars and collects
                    // the plugin's variables into a fresh map.
                    return getLocalVarAndValues(intentTaskerPlugin);
                }
            }, false));
        }
        return result;
    }

    private HashMap<String, String> getLocalVarAndValues(IntentTaskerPlugin intentTaskerPlugin) {
        HashMap<String, String> result = new HashMap<>();
        intentTaskerPlugin.fillLocalVarsAndValues(result);
        return result;
    }

    public static void requestQueryThroughServiceOrBroadcast(Context context, final Intent intentRequest) {
        Companion.requestQueryThroughServiceOrBroadcast(context, intentRequest);
    }

    public static final class Companion {

        private Companion() {
        }

        public void requestQueryThroughServiceOrBroadcast(Context context, Intent intentRequest) {
            // The returned list holds the packages whose service was started, meaning startService
            // returned non-null; the broadcast step skips receivers in those packages.
            List<String> packagesQueriedThroughService = requestQueryThroughServicesAndGetSuccessPackages(context, intentRequest);
            requestQueryThroughBroadcasts(context, intentRequest, packagesQueriedThroughService);
        }

        private List<String> requestQueryThroughServicesAndGetSuccessPackages(Context context, final Intent intentRequest) {
            PackageManager pm = context.getPackageManager();
            final Intent intentQuery = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");

            List<String> results = new ArrayList<>();
            List<ResolveInfo> resolveInfos = pm.queryIntentServices(intentQuery, 0);
            for (ResolveInfo currentResolveInfo : resolveInfos) {
                ServiceInfo serviceInfo = currentResolveInfo.serviceInfo;
                ApplicationInfo applicationInfo = serviceInfo.applicationInfo;
                // The caller's intent object is re-targeted on each pass, so after the loop it
                // remains addressed to the last service tried.
                intentRequest.setComponent(new ComponentName(serviceInfo.packageName, serviceInfo.name));
                try {
                    ComponentName componentName = context.startService(intentRequest);
                    // A null ComponentName means no service was started, so the package is not
                    // counted; exceptions are logged and the loop moves on to the next service.
                    if (componentName != null) {
                        results.add(applicationInfo.packageName);
                    }
                } catch (Exception e) {
                    ActivityLogTabs.logWithConfig(e.toString(), true, "Plugin Query");
                }
            }
            return results;
        }


        private void requestQueryThroughBroadcasts(Context context, final Intent intentRequest, List<String> packagesQueriedThroughService) {
            // When no service was started, a single broadcast goes out with the component that
            // the service loop left cleared, instead of one per receiver.
            if (packagesQueriedThroughService.isEmpty()) {
                try {
                    intentRequest.setComponent(null);
                    context.sendBroadcast(intentRequest);
                } catch (Exception e) {
                    ActivityLogTabs.insertLog(context, e.toString(), "Request Query");
                }
                return;
            }


            PackageManager pm = context.getPackageManager();
            final Intent intentQuery = new Intent("com.twofortyfouram.locale.intent.action.REQUEST_QUERY");


            try {

                // Each remaining receiver gets its own explicitly addressed broadcast; an
                // exception from the lookup or from any send ends the whole loop and is only
                // logged.
                List<ResolveInfo> resolveInfos = pm.queryBroadcastReceivers(intentQuery, 0);
                for (ResolveInfo resolveInfo : resolveInfos) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    // Packages already reached through their query service are skipped
                    if (packagesQueriedThroughService.contains(activityInfo.applicationInfo.packageName))
                        continue;
                    intentRequest.setComponent(new ComponentName(activityInfo.packageName, activityInfo.name));
                    context.sendBroadcast(intentRequest);
                }
            } catch (Exception e) {
                IntentServiceQueryKt.logDebug(e.toString());
            }
        }
    }
}
