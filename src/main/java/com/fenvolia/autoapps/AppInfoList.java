/*
 * List of AppInfo entries that also carries static helpers to classify the running app's version
 * name as alpha or beta by its suffix or text.
 */
package com.fenvolia.autoapps;

import android.content.Context;
import android.content.pm.PackageManager;

import com.fenvolia.common.Util;

import java.util.ArrayList;

public class AppInfoList extends ArrayList<AppInfo> {
    public static synchronized boolean isAlphaVersion(String versionName) {
        if (versionName == null)
            return false;

        // Beta markers take precedence, so a name containing both, such as 1.0alpha-beta, counts
        // as beta and not alpha.
        if (isBetaVersion(versionName)) {
            return false;
        }

        return versionName.endsWith("a") || versionName.contains("alpha");
    }

    public static synchronized boolean isBetaVersion(String versionName) {
        if (versionName == null) {
            return false;
        }

        return versionName.endsWith("b") || versionName.contains("beta");
    }

    public static synchronized boolean isCurrentAlpha(Context context) {
        return isAlphaVersion(getVersionName(context));
    }

    public static String getVersionName(Context context) {
        try {
            // If the own package cannot be found, this reports the error through Util and returns
            // null; both version checks treat null as false.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Util.handleException(context, e);
            return null;
        }
    }
}
