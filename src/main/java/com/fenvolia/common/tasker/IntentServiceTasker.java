/*
 * Base class for the Tasker plugin intent services. Before each start is handled, it puts the
 * service in the foreground when needed, and it lazily obtains the plugin factory that subclasses
 * supply.
 */
package com.fenvolia.common.tasker;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolia.common8.NotificationInfo;

public abstract class IntentServiceTasker<TIntent extends IntentTaskerPlugin> extends IntentServiceParallel {
    /**
     * Created on first use by getIntentFactoryNotNull and then reused for the life of this service
     * instance.
     */
    private IntentTaskerPluginFactory<TIntent> factory;

    protected boolean getForceForeground() {
        return false;
    }

    public IntentServiceTasker(String name) {
        super(name);
    }

    @TargetApi(Build.VERSION_CODES.O)
    @Override
    public void onStart(Intent intent, int startId) {
        // Runs before super.onStart so the foreground notification, titled by the subclass, is set
        // up before the intent is passed on for handling; getForceForeground returns false unless
        // a subclass overrides it.
        NotificationInfo.startForegroundServiceIfNeeded(this, getForegroundTitle(), getForceForeground(), null);
        super.onStart(intent, startId);
    }

    protected abstract IntentTaskerPluginFactory<TIntent> getIntentFactory(Context context);

    protected final IntentTaskerPluginFactory<TIntent> getIntentFactoryNotNull() {
        // getIntentFactory is called only while the cached factory is null, so a subclass that
        // returns null would be called again on every access.
        if (factory == null) factory = getIntentFactory(this);
        return factory;
    }

    protected abstract String getForegroundTitle();
}
