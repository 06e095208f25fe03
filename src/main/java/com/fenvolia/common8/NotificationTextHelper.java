/*
 * Static helpers for building notification text. formatText passes text through
 * NotificationInfo.html only when the text is non-null and HTML is enabled, and otherwise returns
 * the same string. Fixed defaults give an icon size of 256 and a self name of "Me". getOrInit
 * fills a null value from a supplier and then optionally passes it to an action.
 */
package com.fenvolia.common8;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class NotificationTextHelper {


    public static final int getIconSize() {
        return computeIconSize();
    }

    public static final CharSequence formatText(String text, boolean useHtml) {
        return toHtmlText(text, useHtml);
    }

    public static final String getSelfName() {
        return defaultSelfName();
    }

    private static final CharSequence toHtmlText(String text, boolean useHtml) {
        // A null text stays null even when useHtml is true, so callers must handle a null
        // CharSequence.
        return text != null && useHtml ? NotificationInfo.html(useHtml, text) : text;
    }

    // Uses the initer when value is null, then hands the result to action if given
    public static final <T> T getOrInit(T value, Function1<? super T, Unit> action, Function0<? extends T> initer) {
        if (value == null) {
            // A non-null value is never replaced. For example, getOrInit("a", null, init) returns
            // "a" without calling init.
            value = initer.invoke();
        }
        if (action != null) {
            action.invoke(value);
        }
        return value;
    }

    private static final int computeIconSize() {
        return 256;
    }

    private static final String defaultSelfName() {
        return "Me";
    }
}
