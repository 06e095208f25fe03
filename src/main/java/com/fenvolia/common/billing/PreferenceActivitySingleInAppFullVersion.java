/*
 * Config screen base for plugins that have a lite and a full (bought) version. It adds the hooks
 * that describe how the full version is obtained (public key for the in-app check, trial offer,
 * purchase through AutoApps, separate full-version app) and answers whether the app is lite by
 * asking BillingLicense.
 */
package com.fenvolia.common.billing;

import com.fenvolia.common.callback.ResultCallback;
import com.fenvolia.common.tasker.IntentTaskerPlugin;
import com.fenvolia.common.tasker.PreferenceActivitySingle;

public abstract class PreferenceActivitySingleInAppFullVersion<TIntent extends IntentTaskerPlugin> extends PreferenceActivitySingle<TIntent> {

    /**
     * The cached licence answer (AutoApps licence, forced lite).
     */
    protected boolean isLite() {
        return BillingLicense.isLite(this);
    }

    /**
     * A full version answers false at once. A lite one is re-checked against the in-app purchases
     * when there is a public key; without a key the lite answer stands.
     */
    public void isLiteWithCheck(final ResultCallback<Boolean> callback) {
        boolean lite = isLite();
        String publicKey = getPublicKey();
        if (!lite || publicKey == null) {
            callback.run(lite);
            return;
        }
        BillingLicense.checkLiteAsync(this, publicKey, callback);
    }

    /**
     * Public key of the app's in-app billing; none by default.
     */
    protected String getPublicKey() {
        return null;
    }

    protected boolean offerTrial() {
        return false;
    }

    protected boolean shouldPurchaseThroughAutoApps() {
        return false;
    }

    /**
     * Package of a separate full-version app on the store, or null when there is none.
     */
    protected String getSeparateFullVersionPackageName() {
        return null;
    }
}
