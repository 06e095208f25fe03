/*
 * Stateless zero-argument initializer whose invoke creates a new MediaSessionHolder. The shared
 * INSTANCE is what MediaSessionProvider's lazy calls, once.
 */
package com.fenvolia.common8;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MediaSessionProviderInitializer extends Lambda implements Function0 {
    public static final MediaSessionProviderInitializer INSTANCE = new MediaSessionProviderInitializer();

    public final MediaSessionHolder create() {
        return new MediaSessionHolder();
    }

    @Override
    public final Object invoke() {
        return this.create();
    }

    MediaSessionProviderInitializer() {
        super(0);
    }
}
