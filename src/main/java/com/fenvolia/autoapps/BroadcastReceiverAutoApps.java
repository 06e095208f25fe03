/*
 * Receives AutoApps broadcasts and hands each intent to the first action whose action string
 * matches. The action list is built once per process and kept in a static cache. Subclasses add
 * their own actions through addActions, which runs after the three built-in ones. isLicensed sends
 * a license check to the hub and returns the last stored answer, because the reply arrives later
 * through this receiver.
 */
package com.fenvolia.autoapps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;

public class BroadcastReceiverAutoApps extends android.content.BroadcastReceiver {

    private static ActionList cachedActions;

    /**
     * Synchronized so that concurrent first calls build the list only once; if the creator throws,
     * whatever it already added stays cached and the list is not rebuilt.
     */
    private static synchronized ActionList loadActions(final Context context, ThrowingFunction<ActionList, ActionList> actionsCreator) {
        if (cachedActions == null) {
            cachedActions = new ActionList();
            try {
                cachedActions.addAll(actionsCreator.call(cachedActions));
            } catch (Exception e) {
                Util.handleException(context, e);
            }
        }
        return cachedActions;
    }

    @SuppressWarnings("unused")
    @Override
    public void onReceive(final Context context, Intent intent) {
        // The creator captures this call's context, so the cached actions keep the context of
        // whichever broadcast built the cache.
        final ActionList actions = loadActions(context, new ThrowingFunction<ActionList, ActionList>() {
            @Override
            public ActionList call(ActionList actions) throws Exception {
                return createActions(actions);
            }

            public ActionList createActions(ActionList actions) throws Exception {
                actions.add(new EnableDisableAppAction(context));
                actions.add(new LicenseResponseAction(context));
                actions.add(new QueryCompatibilityAction(context));
                // Subclass hook; its actions come after the built-in ones and are therefore
                // matched last.
                addActions(context, actions);
                return actions;
            }
        });
        // The first action that handles the intent stops the search
        for (BroadcastReceiverAutoAppsAction action : actions) {
            if (action.handleIntent(intent))
                break;
        }
        String actionName = intent.getAction();
    }

    public static boolean isLicensed(Context context) {
        PackageNameArgs args = new PackageNameArgs(context.getPackageName());
        CheckLicenseAction checkAction = new CheckLicenseAction(context);
        // The broadcast is sent asynchronously, so the value returned below is the one stored
        // earlier; it is updated only when the response broadcast arrives.
        checkAction.send(args);
        return LicenseResponseAction.isLicensed(context);
    }

    /**
     * Override to register app-specific actions; the default adds none.
     */
    protected void addActions(Context context, ActionList actions) {

    }
}
