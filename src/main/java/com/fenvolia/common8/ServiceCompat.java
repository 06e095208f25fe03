/*
 * Starts a service as a foreground service only when both the device and the app's target SDK are
 * at API 26 or higher, and as an ordinary service otherwise. The running app's target SDK is
 * computed lazily once through TargetSdkReader and then cached.
 */
package com.fenvolia.common8;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class ServiceCompat {
    public static final boolean supportsForegroundService(int targetSdkVersion) {
        return Build.VERSION.SDK_INT >= 26 && targetSdkVersion >= 26;
    }

    @TargetApi(26)
    public static final ComponentName startServiceCompat(Context context, Intent intent) {
        // Uses the running app's own target SDK, while the other overload takes it from the
        // ApplicationInfo it is given.
        return AndroidVersion.isTargetAtLeast(26) ? context.startForegroundService(intent) : context.startService(intent);
    }

    @TargetApi(26)
    public static final ComponentName startServiceCompat(Context context, ApplicationInfo applicationInfo, Intent intent) {
        return supportsForegroundService(applicationInfo.targetSdkVersion) ? context.startForegroundService(intent) : context.startService(intent);
    }

    // Target SDK of the running app, read on first use
    private static final Lazy currentTargetApiLazy = LazyKt.lazy(TargetSdkReader.INSTANCE);

    public static final int getCurrentTargetApi() {
        return ((Number) currentTargetApiLazy.getValue()).intValue();
    }
}
