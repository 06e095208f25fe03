/*
 * Compares the device's API level, read once into SDK_VERSION, against a given level.
 * isTargetAtLeast additionally requires the app's declared target SDK, obtained from
 * ServiceCompat, to reach that level.
 */
package com.fenvolia.common8;

import android.os.Build;

/**
 * Class to allow checking for the current android version.
 */
public class AndroidVersion {

    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    public static boolean isAtLeast(int minimum) {
        return SDK_VERSION >= minimum;
    }

    // Also requires the app's target SDK to be at least the given level
    public static boolean isTargetAtLeast(int minimum) {
        return isAtLeast(minimum) && ServiceCompat.getCurrentTargetApi() >= minimum;
    }

    public static boolean isAtMost(int maximum) {
        return SDK_VERSION <= maximum;
    }

    public static boolean isBelow(int maximum) {
        return SDK_VERSION < maximum;
    }

    public static boolean isExactly(int level) {
        return SDK_VERSION == level;
    }
}
