/*
 * Run by ServiceGenericActions when a media notification is dismissed: deactivates and releases
 * the shared media session, so the next media notification starts a fresh one.
 */
package com.fenvolia.common8;

import android.content.Context;

import com.fenvolia.common.genericactions.GenericAction;

public class GenericActionStopMediaSession extends GenericAction {
    @Override
    public void execute(Context context) {
        MediaSessionProvider.getHolder().releaseMediaSession();
    }
}
