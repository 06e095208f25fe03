/*
 * Exposes one process-wide MediaSessionHolder, created on first access through
 * MediaSessionProviderInitializer. Kotlin's default lazy is synchronized, so concurrent first
 * calls still share a single holder.
 */
package com.fenvolia.common8;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class MediaSessionProvider {
    private static final Lazy mediaSessionProviderLazy = LazyKt.lazy((Function0)(MediaSessionProviderInitializer.INSTANCE));

    public static final MediaSessionHolder getMediaSessionProvider2() {
        return getMediaSessionHolder();
    }

    private static final MediaSessionHolder getMediaSessionHolder() {
        Lazy lazy = mediaSessionProviderLazy;
        return (MediaSessionHolder)lazy.getValue();
    }
}
