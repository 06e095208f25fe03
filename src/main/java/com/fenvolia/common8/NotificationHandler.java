/*
 * Base for handlers that each apply one feature to a Notification.Builder. Callers go through
 * applyIfSupported, which skips the subclass apply on devices below getMinApiLevel. The Context
 * comes from NotificationInfo and is resolved lazily on the first getContext call. processArgs is
 * an empty hook that subclasses override to act on their arguments.
 */
package com.fenvolia.common8;

import android.app.Notification;
import android.content.Context;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public abstract class NotificationHandler<TArgs extends NotificationExtender> {
    private final NotificationInfo notificationInfo;
    private final Lazy contextLazy;

    /**
     * Zero-argument initializer for contextLazy. It reads the Context from this handler's
     * NotificationInfo when the lazy value is first requested.
     */
    final class ContextInitializer extends Lambda implements Function0 {
        @Override
        public Object invoke() {
            return resolveContext();
        }

        public final Context resolveContext() {
            return NotificationHandler.this.getNotificationInfo().getContext();
        }

        ContextInitializer() {
            super(0);
        }
    }

    protected abstract NotificationResult apply(Notification.Builder builder, TArgs args);

    public abstract int getMinApiLevel();

    public NotificationHandler(NotificationInfo notificationInfo) {
        this.notificationInfo = notificationInfo;
        this.contextLazy = LazyKt.lazy(new ContextInitializer());
    }

    public final NotificationInfo getNotificationInfo() {
        return this.notificationInfo;
    }

    // Devices below the handler's minimum API level get an unsuccessful result
    public final NotificationResult applyIfSupported(Notification.Builder builder, Object args) {
        // args arrives untyped and is cast to TArgs, so passing the wrong argument type fails with
        // a ClassCastException here rather than inside apply.
        return AndroidVersion.isBelow(this.getMinApiLevel()) ? new NotificationResult(false) : this.apply(builder, (TArgs)((NotificationExtender)args));
    }

    protected final Context getContext() {
        return (Context)this.contextLazy.getValue();
    }

    public void processArgs(TArgs args) {
    }
}
