/*
 * Stand-in for com.android.vending.licensing.Obfuscator of the Google Play licensing library (LVL,
 * not served here): the type of the obfuscator handed to ServerManagedPolicy. Nothing calls its
 * members, so it declares none.
 */
package com.android.vending.licensing;

public interface Obfuscator {
}
