/*
 * Stand-in for com.android.vending.licensing.ServerManagedPolicy of the Google Play licensing
 * library (LVL, not served here), which caches the licensing server's answers through the
 * obfuscator. The stand-in LicenseChecker never consults a policy, so it ignores its arguments.
 */
package com.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
