/*
 * Sends a command string to the hub, addressed to the hub's receiver by the base class; it has no
 * response handling of its own.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class SendCommandAction extends BroadcastReceiverAutoAppsAction<CommandArgs> {
    public SendCommandAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_SEND_COMMAND";
    }

    @Override
    public void putExtras(Intent intent, CommandArgs args) {
        // The command travels as a single string extra.
        intent.putExtra("com.fenvolia.autoapps.EXTRA_COMMAND", args.command);
    }

    @Override
    protected void handleResponse(Intent intent) {

    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }
}
