/*
 * Answers the hub's compatibility query by broadcasting, under a permission, whether this app is
 * unlocked. Lite status comes from a LiteChecker class named in resources when one is set.
 * Otherwise it comes from a billing license check when a public key is set. With neither, the app
 * counts as lite.
 */
package com.fenvolia.autoapps;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.fenvolia.common.R;
import com.fenvolia.common.Util;
import com.fenvolia.common.billing.BillingLicense;

public class QueryCompatibilityAction extends BroadcastReceiverAutoAppsAction<CompatibilityArgs> {
    public QueryCompatibilityAction(Context context) {
        super(context);
    }

    @Override
    public String getAction() {
        return "com.fenvolia.autoapps.ACTION_QUERY_COMPATIBILITY";
    }

    @Override
    public void putExtras(Intent intent, CompatibilityArgs args) {
        String packageName = args.getPackageName();
        // Without a package name the broadcast goes out with no explicit target.
        if (Util.isNullOrEmpty(packageName))
            return;
        else
            intent.setComponent(new ComponentName(packageName, "com.fenvolia.autoapps.BroadcastReceiverAutoApps"));
    }

    @Override
    protected void handleResponse(Intent intent) {
        Intent responseIntent = new Intent("com.fenvolia.autoapps.ACTION_RESPONSE_COMPATIBILITY");
        responseIntent.putExtra("com.fenvolia.autoapps.EXTRA_PACKAGE_NAME", context.getPackageName());
        String publicKey = context.getString(R.string.public_key);
        String otherPackageName = context.getString(R.string.other_package);
        String otherPublicKey = context.getString(R.string.other_package_public_key);
        String isLiteClassName = context.getString(R.string.is_lite_class);
        // Defaults to lite, so an unset configuration or a checker class that fails to load
        // reports the app as locked.
        boolean isLite = true;
        if (!"".equals(isLiteClassName)) {
            try {
                // The named class needs a public no-argument constructor for newInstance to
                // succeed.
                LiteChecker liteChecker = (LiteChecker) Class.forName(isLiteClassName).newInstance();
                isLite = liteChecker.isLite(context);
            } catch (InstantiationException | IllegalAccessException | ClassNotFoundException ignored) {
            }
        } else if (!"".equals(publicKey)) {
            isLite = BillingLicense.checkLite(context, true, publicKey, otherPackageName, otherPublicKey);
        }
        // Unlocked is the inverse of lite: for example, a checker that returns false makes
        // EXTRA_IS_UNLOCKED true.
        responseIntent.putExtra("com.fenvolia.autoapps.EXTRA_IS_UNLOCKED", !isLite);
        // Only receivers that hold this permission get the answer.
        context.sendBroadcast(responseIntent, "com.fenvolia.permission.CHECK_FENVOLIA_LICENSE");
    }

    @Override
    protected Direction getDirection() {
        return Direction.AutoAppsToApp;
    }
}
