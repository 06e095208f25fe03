/*
 * Stand-in for com.android.vending.licensing.AESObfuscator of the Google Play licensing library
 * (LVL, not served here), which obfuscates the policy's stored values with a key made from the
 * salt, package name and device id. The stand-in policy stores nothing, so it ignores them.
 */
package com.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
