/*
 * Base for one broadcast message type: subclasses supply the action string, how the arguments
 * become extras, and how a received intent is handled. send builds and broadcasts an intent, and
 * handleIntent claims an incoming intent by exact action match. Messages going from the app to the
 * hub get the hub's receiver set as their explicit target.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.log.ActivityLogTabs;

public abstract class BroadcastReceiverAutoAppsAction<TArgs extends AutoAppsArgs> {

    /**
     * Which way a message travels; send addresses only AppToAutoApps messages to the hub.
     */
    protected enum Direction {
        AutoAppsToApp,
        AppToAutoApps
    }

    protected Context context;

    public BroadcastReceiverAutoAppsAction(Context context) {
        this.context = context;
    }

    public void send(TArgs args) {
        Intent intent = new Intent(getAction());
        // Extras go in first; for hub-bound messages the target is set afterwards, replacing any
        // component that putExtras chose.
        putExtras(intent, args);
        if (getDirection() == Direction.AppToAutoApps)
            setHubComponent(intent, args);
        context.sendBroadcast(intent);
    }

    public boolean handleIntent(Intent intent) {
        // Returns true to stop the receiver's search even when handleResponse does nothing.
        if (getAction().equals(intent.getAction())) {
            handleResponse(intent);
            return true;
        }
        return false;
    }

    public abstract String getAction();

    public abstract void putExtras(Intent intent, TArgs args);

    public void setHubComponent(Intent intent, TArgs args) {
        intent.setComponent(new ComponentName("com.fenvolia.autoappshub",
                "com.fenvolia.autoappshub.broadcastreceiver.BroadcastReceiverAutoApps"));
    }

    protected abstract void handleResponse(Intent intent);
    protected abstract Direction getDirection();

    protected void log(String log) {
        ActivityLogTabs.logConditional(context, log, true, R.string.config_system_logs, "AutoApps");
    }
}
