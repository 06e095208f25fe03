/*
 * Optional hook, created by reflection, that decides whether this app counts as lite.
 */
package com.fenvolia.autoapps;

import android.content.Context;

public interface LiteChecker {
    boolean isLite(Context context);
}
