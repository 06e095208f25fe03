/*
 * The three outcomes an UnlockStatus can report for a license check.
 */
package com.fenvolia.common.license;

public enum UnlockStatusResult {
    Licensed,
    Unlicensed,
    CantCheck;

    UnlockStatusResult() {
    }
}
