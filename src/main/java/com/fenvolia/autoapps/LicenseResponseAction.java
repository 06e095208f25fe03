/*
 * Carries the hub's license verdict to an app. Receiving stores the flag in shared preferences,
 * where isLicensed reads it. On a positive answer it also notifies in-process listeners over
 * EventBus and a local broadcast. Sending addresses the verdict to the named package's receiver.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvolia.common.SharedPrefs;

import org.greenrobot.eventbus.EventBus;

public class LicenseResponseAction extends BroadcastReceiverAutoAppsAction<LicenseResponseArgs> {
    public LicenseResponseAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_CHECK_AUTOAPPS_LICENSE_RESPONSE";
    }

    @Override
    public void putExtras(Intent intent, LicenseResponseArgs args) {
        intent.setComponent(new ComponentName(args.packageName, BroadcastReceiverAutoApps.class.getName()));
        intent.putExtra("com.fenvolia.autoapps.EXTRA_IS_LICENSED", args.licensed);
    }

    @Override
    protected void handleResponse(Intent intent) {
        // A missing extra counts as unlicensed, and the stored value is overwritten either way.
        boolean isLicensed = intent.getBooleanExtra("com.fenvolia.autoapps.EXTRA_IS_LICENSED", false);
        setLicensed(context, isLicensed);
        // Only a positive verdict is announced; a negative one is stored without notifying anyone.
        if (isLicensed) {
            EventBus.getDefault().post(new LicenseChangedEvent());
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("islicensed"));
        }
        log("Got License response from AutoApps. Is licensed: " + isLicensed);
    }

    public static boolean isLicensed(Context context) {
        // Reads the last stored verdict, which is false before any response arrives; the
        // preference key reuses the extra's name.
        return SharedPrefs.getBooleanOrDefault(context, "com.fenvolia.autoapps.EXTRA_IS_LICENSED", false);
    }

    public static void setLicensed(Context context, boolean isLicensed) {
        SharedPrefs.putBoolean(context, "com.fenvolia.autoapps.EXTRA_IS_LICENSED", isLicensed);
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }
}
