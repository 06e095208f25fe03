/*
 * Like IntentService, but each start is handled on its own new thread, so starts run in parallel
 * instead of one after another. The service stops itself once every running start is done.
 */
package com.fenvolia.common.tasker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class IntentServiceParallel extends Service {
    private final String name;
    /**
     * Starts whose onHandleIntent has not returned yet, and the id of the latest start; both are
     * guarded by this service's lock.
     */
    private int runningStarts = 0;
    private int lastStartId = 0;

    public IntentServiceParallel(String name) {
        super();
        this.name = name;
    }

    /**
     * Runs on a worker thread of its own for every start.
     */
    protected abstract void onHandleIntent(Intent intent);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        onStart(intent, startId);
        return START_NOT_STICKY;
    }

    @Override
    public void onStart(final Intent intent, final int startId) {
        synchronized (this) {
            runningStarts++;
            lastStartId = startId;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    onHandleIntent(intent);
                } finally {
                    onStartDone();
                }
            }
        }, "IntentServiceParallel[" + name + "] " + startId).start();
    }

    /**
     * stopSelf(startId) only stops the service when startId is the latest start, so a start that
     * arrived meanwhile keeps it running.
     */
    private synchronized void onStartDone() {
        runningStarts--;
        if (runningStarts == 0) {
            stopSelf(lastStartId);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
