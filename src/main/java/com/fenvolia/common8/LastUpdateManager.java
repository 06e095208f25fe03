/*
 * Keeps a bounded, thread-safe list of recent updates so a Tasker condition plugin can ask for the
 * update that triggered it or for the newest one. Each incoming update is wrapped by the subclass
 * through instantiateLastUpdate and appended to UpdateList, and a short wake lock can be taken at
 * the same time. Reads release any wake lock, then look an entry up by message id or take the
 * newest or last matching entry. Entries that have not been queried for more than 30 seconds are
 * pruned during reads. UpdateList and the reads all synchronize on lastUpdateList, and the wake
 * lock has its own monitor.
 */
package com.fenvolia.common8;

import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;

import com.fenvolia.common.CollectionHelper;
import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.Util;
import com.fenvolia.common.callback.ThrowingFunction;
import com.fenvolia.common.tasker.IntentTaskerConditionPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class LastUpdateManager<TUpdate, TLastReceivedUpdate extends LastReceivedUpdate<TUpdate>> {
    /**
     * Used by UpdateList.addUpdate. Trimming runs before each append, so the list holds at most 51
     * entries after an add.
     */
    private static int MAX_STORED_UPDATES = 50;
    private LinkedList lastUpdateQueue = new LinkedList();
    private Thread lastUpdateQueueThread;
    /**
     * The only store of updates. UpdateList locks on this same instance, so all guarded access
     * shares one monitor.
     */
    private UpdateList lastUpdateList = new UpdateList();
    private TLastReceivedUpdate lastUpdate;
    private PowerManager.WakeLock wakeLock;
    /**
     * Guards wakeLock so the acquire path and the delayed release thread do not race on it.
     */
    private Object wakeLockSync = new Object();

    private String name = getClass().getSimpleName();

    public abstract TLastReceivedUpdate instantiateLastUpdate(Context context, TUpdate update);

    private void log(String message) {
        Log.v("LASTMESSAGE" + name, message);
    }

    public void setLastUpdate(Context context, TUpdate update) {
        setLastUpdate(context, update, false);
    }

    public void setLastUpdate(Context context, TUpdate update, boolean aquireWakelock) {
        // The subclass decides how the raw update is wrapped, including the message id and query
        // time used later for lookup and expiry.
        TLastReceivedUpdate lastReceivedUpdate = instantiateLastUpdate(context, update);
        log(String.format("Received last update %s", lastReceivedUpdate.toString()));
        this.lastUpdateList.addUpdate(lastReceivedUpdate);
        if (aquireWakelock) {
            aquireWakelock(context);
        }
    }

    private void aquireWakelock(Context context) {
        synchronized (this.wakeLockSync) {
            PowerManager powerManager = (PowerManager) context.getSystemService("power");
            // A new lock is made only when none is held. A second call within the 5 seconds does
            // not extend the hold, and the first timer still releases it.
            if (this.wakeLock == null || !this.wakeLock.isHeld()) {
                this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "AutoRemoteMessageWakelock");
                this.wakeLock.acquire();
                Log.v("WAKELOCK", "Aquired wakelock");
                // Releases the wakelock again after 5 seconds
                new Thread() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(5000);
                            // The timer thread goes through the same synchronized release, which
                            // also clears the field so the next acquire creates a fresh lock.
                            LastUpdateManager.this.releaseWakelock();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            }
        }
    }

    private void releaseWakelock() {
        synchronized (this.wakeLockSync) {
            if (this.wakeLock != null) {
                if (this.wakeLock.isHeld()) {
                    this.wakeLock.release();
                    Log.v("WAKELOCK", "Released wakelock");
                }
                // Nulling the field even when the lock is no longer held lets aquireWakelock pass
                // its null check and create a new lock next time.
                this.wakeLock = null;
            }
        }
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin intentConditionPlugin) {
        return getLastUpdate(intentConditionPlugin, null);
    }

    public TUpdate getLastUpdateFromPassthroughData(IntentTaskerConditionPlugin intentConditionPlugin, Class<TUpdate> clazz) {
        Bundle passThroughData = intentConditionPlugin.getPassThroughData();
        if (passThroughData == null) {
            TLastReceivedUpdate lastUpdate = getLastUpdate(intentConditionPlugin);
            return lastUpdate == null ? null : lastUpdate.getUpdate();
        } else {
            this.lastUpdateList.removeExpired();
            // When the plugin carries pass-through data, the update is rebuilt from that Bundle as
            // clazz. The stored list is consulted only if the Bundle yields null.
            Object fromBundle = Util.fromBundle(passThroughData, clazz);
            if (fromBundle != null) {
                return (TUpdate) fromBundle;
            }
            TLastReceivedUpdate lastUpdate = getLastUpdate(intentConditionPlugin);
            return lastUpdate == null ? null : lastUpdate.getUpdate();
        }
    }

    public TLastReceivedUpdate getLastUpdate(IntentTaskerConditionPlugin intentConditionPlugin, ThrowingFunction<TLastReceivedUpdate, Boolean> predicate) {
        LastReceivedUpdate lastReceivedUpdate = null;
        int messageId = -1;
        // Any read ends the wake lock taken in setLastUpdate, so the device is held only until the
        // plugin has queried.
        releaseWakelock();
        if (intentConditionPlugin != null) {
            messageId = intentConditionPlugin.getMessageId();
        }
        // A message id of -1 means no id is known, whether because no plugin was given or because
        // the plugin reported -1. The newest entry, or the last entry matching the predicate, is
        // returned instead.
        if (messageId == -1) {
            // The size, the get, the snapshot and the pruning run under the list's lock, as adds do.
            synchronized (this.lastUpdateList) {
                int size = this.lastUpdateList.size();
                if (size > 0) {
                    if (predicate == null) {
                        // Entries are appended in arrival order, so index size - 1 is the most recent
                        // update.
                        lastReceivedUpdate = this.lastUpdateList.get(size - 1);
                        log(String.format("Fetched last update state %s", lastReceivedUpdate.toString()));
                    } else {
                        // The predicate runs over a snapshot copy, so concurrent appends or pruning do
                        // not disturb the search.
                        lastReceivedUpdate = (LastReceivedUpdate) CollectionHelper.findLast(CommonApplication.getInstance(), new ArrayList(this.lastUpdateList), predicate);
                    }
                    this.lastUpdateList.removeExpired();
                }
            }
        } else {
            // The lookup marks the found entry as queried now, which keeps it alive for another 30
            // seconds of expiry passes.
            lastReceivedUpdate = lastUpdateList.findByMessageId(messageId);
            if (lastReceivedUpdate != null) {
                log(String.format("Fetched last update event %s", lastReceivedUpdate.toString()));
            }
        }
        if (lastReceivedUpdate == null) {
            log("No last update to get with messageId " + messageId);
        }
        return (TLastReceivedUpdate) lastReceivedUpdate;
    }

    /**
     * Overrides add and addAll so every insertion synchronizes on the outer lastUpdateList. Only
     * add(object) trims old entries; add(index, object) and addAll do not.
     */
    private class UpdateList extends ArrayList<TLastReceivedUpdate> {
        @Override
        public void add(int index, TLastReceivedUpdate object) {
            insertUpdate(index, object);
        }

        @Override
        public boolean add(TLastReceivedUpdate object) {
            return addUpdate(object);
        }

        public boolean addUpdate(TLastReceivedUpdate object) {
            boolean add;
            synchronized (lastUpdateList) {
                // Removes from the front, the oldest updates, until the size is at most
                // MAX_STORED_UPDATES. For example, 51 entries become 50, and the new one brings
                // the list back to 51.
                while (size() > MAX_STORED_UPDATES) {
                    remove(0);
                }
                add = super.add(object);
            }
            return add;
        }

        public void insertUpdate(int index, TLastReceivedUpdate object) {
            synchronized (lastUpdateList) {
                super.add(index, object);
            }
        }

        @Override
        public boolean addAll(Collection<? extends TLastReceivedUpdate> collection) {
            boolean addAll;
            synchronized (lastUpdateList) {
                addAll = super.addAll(collection);
            }
            return addAll;
        }

        @Override
        public boolean addAll(int index, Collection<? extends TLastReceivedUpdate> collection) {
            boolean addAll;
            synchronized (lastUpdateList) {
                addAll = super.addAll(index, collection);
            }
            return addAll;
        }

        /**
         * Returns the first entry whose id matches, or null, and runs an expiry pass while still
         * holding the lock.
         */
        private TLastReceivedUpdate findByMessageId(int messageId) {
            TLastReceivedUpdate found;
            synchronized (lastUpdateList) {
                found = null;
                Iterator<TLastReceivedUpdate> it = this.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    TLastReceivedUpdate lastUpdate = it.next();
                    if (lastUpdate.getMessageId() == messageId) {
                        lastUpdate.setLastQueriedNow();
                        found = lastUpdate;
                        break;
                    }
                }
                removeExpired();
            }
            return found;
        }

        // Drops null entries and updates not queried within the last 30 seconds, under the same
        // lock as adds and reads
        private void removeExpired() {
            synchronized (lastUpdateList) {
                long currentTime = new Date().getTime();
                for (int i = 0; i < size(); i++) {
                    LastReceivedUpdate lastUpdate = lastUpdateList.get(i);
                    // For example, an entry last queried at 1000 ms is kept when now is 31000 and
                    // removed when now is 31001.
                    if (lastUpdate == null || lastUpdate.getLastQueriedTime() + 30000 < currentTime) {
                        try {
                            lastUpdateList.remove(i);
                        } catch (IndexOutOfBoundsException e) {
                            // Under the lock no other thread shrinks the list; were the index gone,
                            // it would be skipped and the loop would re-check size().
                            continue;
                        }
                        String logText = lastUpdate == null ? "null" : lastUpdate.toString();
                        log(String.format("Removed update %s", logText));
                        // Stepping back one index makes the loop re-check the element that shifted
                        // into slot i after the removal.
                        i--;
                    }
                }
            }
        }
    }
}
