/*
 * Intents that open an app's page in the store ("market://details?id=<package>"). The callers use
 * four names for the same intent.
 */
package com.fenvolia.common;

import android.content.Intent;
import android.net.Uri;

public class AppStoreIntents {
    public static Intent createIntent(String packageName) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
    }

    public static Intent getStoreIntent(String packageName) {
        return createIntent(packageName);
    }

    public static Intent getAppStoreIntent(String packageName) {
        return createIntent(packageName);
    }

    public static Intent createStoreIntent(String packageName) {
        return createIntent(packageName);
    }
}
