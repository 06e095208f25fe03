/*
 * Supplies the running app's target SDK as a Kotlin no-argument function, so ServiceCompat can
 * evaluate it lazily. Without an application instance or its info, it falls back to the device's
 * API level.
 */
package com.fenvolia.common8;

import android.content.pm.ApplicationInfo;

import com.fenvolia.common.CommonApplication;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TargetSdkReader extends Lambda implements Function0 {
    public static final TargetSdkReader INSTANCE = new TargetSdkReader();

    public final int getTargetSdk() {
        CommonApplication application = CommonApplication.getInstance();
        if (application != null) {
            ApplicationInfo applicationInfo = application.getApplicationInfo();
            if (applicationInfo != null) {
                return applicationInfo.targetSdkVersion;
            }
        }
        return AndroidVersion.SDK_VERSION;
    }

    TargetSdkReader() {
        // Arity 0 matches the Function0 interface.
        super(0);
    }

    @Override
    public Object invoke() {
        return this.getTargetSdk();
    }
}
