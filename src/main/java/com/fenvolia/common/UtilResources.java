/*
 * Helpers for resources: tintDrawable tints a drawable with a colour resource, resolved in the
 * given context's theme.
 */
package com.fenvolia.common;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;

public class UtilResources {
    /**
     * The drawable is mutated first, so other users of the same resource keep their colour.
     */
    public static Drawable tintDrawable(Context contextWithTheme, Drawable drawable, @ColorRes int colorId) {
        Drawable tinted = DrawableCompat.wrap(drawable.mutate());
        DrawableCompat.setTint(tinted, ContextCompat.getColor(contextWithTheme, colorId));
        return tinted;
    }
}
