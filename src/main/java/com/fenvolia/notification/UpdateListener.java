/*
 * Filled from the update content with the notification requests it announces. Told by AppUpdater
 * about that content: notifyVersion with the version saved before the check, notifyUpdate with the
 * version saved after it. The requests are dispatched only when the check raised the saved version,
 * so each newer version shows them once and a re-read of the cached content shows nothing.
 */
package com.fenvolia.notification;

import android.content.Context;

import java.util.ArrayList;

public class UpdateListener {
    private ArrayList<ActionRequest> requests;
    private transient int previousVersion;

    public void notifyUpdate(Context context, int savedVersion) {
        if (requests == null || savedVersion <= previousVersion)
            return;
        for (ActionRequest request : requests)
            request.dispatch(context);
    }

    public void notifyVersion(Context context, int savedVersion) {
        previousVersion = savedVersion;
    }
}
