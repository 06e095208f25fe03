/*
 * Holds at most one MediaSession. Creating a session releases the previous one first, and
 * getMediaSession creates a session on demand when none exists.
 */
package com.fenvolia.common8;

import android.media.session.MediaSession;

import com.fenvolia.common.CommonApplication;

final class MediaSessionHolder {
    private MediaSession mediaSession;

    public final MediaSession createMediaSession() {
        MediaSession sessionLocal;
        // Deactivates and releases any earlier session so two sessions never stay open together.
        releaseMediaSession();
        mediaSession = sessionLocal = new MediaSession(CommonApplication.getInstance(), "AutoAppsMediaInfo");
        return sessionLocal;
    }

    public final void releaseMediaSession() {
        MediaSession sessionLocal = mediaSession;
        if (sessionLocal != null) {
            sessionLocal.setActive(false);
            sessionLocal.release();
        }
        // Cleared in every case, so the next getMediaSession builds a fresh session.
        mediaSession = null;
    }

    public final MediaSession getMediaSession() {
        MediaSession sessionLocal = mediaSession;
        return sessionLocal != null?sessionLocal:createMediaSession();
    }

}
