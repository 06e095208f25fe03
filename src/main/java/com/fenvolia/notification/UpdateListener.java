/*
 * Told by AppUpdater about update content: notifyVersion with the version saved before the check,
 * notifyUpdate with the version saved after it.
 */
package com.fenvolia.notification;

import android.content.Context;

public interface UpdateListener {
    void notifyUpdate(Context context, int savedVersion);

    void notifyVersion(Context context, int savedVersion);
}
