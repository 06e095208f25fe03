/*
 * Converts dp and sp values to pixels through the given context's display metrics.
 */
package com.fenvolia.common;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;

/**
 * Helper to convert dip to pixels.
 */
public class DimensionConverter {

    public static Integer dipToPixels(Context context, Integer dipValue) {
        // Null in gives null out.
        if (dipValue == null) return null;
        Resources resources = context.getResources();
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, resources.getDisplayMetrics());
        // The cast truncates; e.g. 10 dp at density 1.5 gives 15, and 1 dp at 1.75 gives 1.
        return (int) px;
    }

    public static float spToPixels(Context context, float value) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return value * scale;
    }
}
