/*
 * Exposes one process-wide MediaSessionHolder, created on first access through
 * MediaSessionProviderInitializer. Kotlin's default lazy is synchronized, so concurrent first
 * calls still share a single holder.
 */
package com.fenvolia.common8;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class MediaSessionProvider {
    private static final Lazy mediaSessionHolderLazy = LazyKt.lazy(MediaSessionProviderInitializer.INSTANCE);

    public static final MediaSessionHolder getHolder() {
        return getMediaSessionHolder();
    }

    private static final MediaSessionHolder getMediaSessionHolder() {
        return (MediaSessionHolder) mediaSessionHolderLazy.getValue();
    }
}
