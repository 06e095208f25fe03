/*
 * Converts dp to whole pixels through DimensionConverter, using the App context.
 */
package com.fenvolia.common;

public final class PixelConverter {

    public static final Integer dipToPixels(int dipValue) {
        return DimensionConverter.dipToPixels(CommonApplication.getInstance(), dipValue);
    }
}
