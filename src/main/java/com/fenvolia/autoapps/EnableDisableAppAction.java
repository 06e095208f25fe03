/*
 * Lets the hub enable or disable a target app's launcher activity. Sending addresses the broadcast
 * to the receiver in the target package. Receiving switches this app's own AppLauncherActivity
 * component on or off.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class EnableDisableAppAction extends BroadcastReceiverAutoAppsAction<EnableDisableArgs> {
    public EnableDisableAppAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_ENABLE_DISABLE_APP";
    }

    @Override
    public void putExtras(Intent intent, EnableDisableArgs args) {
        // Targets the receiver class in the app's resolved package, which must use the same class
        // name as this receiver.
        intent.setComponent(new ComponentName(args.app.getPackageName(), BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra("com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE", args.enabled);
    }

    @Override
    protected void handleResponse(Intent intent) {
        // A missing extra defaults to enabling, so a bare broadcast never disables the launcher
        // activity.
        boolean enable = intent.getBooleanExtra("com.fenvolia.autoapps.EXTRA_ENABLE_DISABLE", true);
        ComponentName launchActivity = new ComponentName(context.getPackageName(), AppLauncherActivity.class.getName());
        setAppEnabled(context, launchActivity, enable);
    }

    public static void setAppEnabled(Context context, ComponentName launchActivity, boolean enable) {
        int newState = enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
        // DONT_KILL_APP keeps the app's process running while the component state changes.
        context.getPackageManager().setComponentEnabledSetting(launchActivity, newState, PackageManager.DONT_KILL_APP);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }


}
