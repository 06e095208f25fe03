/*
 * Asks the hub whether a given package is licensed. The answer comes back as a separate response
 * broadcast, so incoming intents of this action are ignored.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.Intent;

public class CheckLicenseAction extends BroadcastReceiverAutoAppsAction<PackageNameArgs> {
    public CheckLicenseAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE";
    }

    @Override
    public void putExtras(Intent intent, PackageNameArgs args) {
        intent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", args.packageName);
    }

    @Override
    public void send(PackageNameArgs args) {
        super.send(args);
        // Logged through the conditional system log after the broadcast goes out.
        log("Checking license in AutoApps");
    }

    @Override
    protected void handleResponse(Intent intent) {

    }

    @Override
    protected Direction getDirection() {
        return Direction.AppToAutoApps;
    }
}
