/*
 * Zero-argument lambda that installs a MediaSession.Callback on the given session. The callback
 * turns transport controls into command strings from the media arguments and passes them to the
 * media's send command. Play, pause, next and previous map to their configured commands, and a
 * custom action forwards its own action name. The metadata and state builders are kept as fields
 * alongside the session and media.
 */
package com.fenvolia.common8;

import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MediaSessionCallbackSetup extends Lambda implements Function0 {
    final MediaSession session;
    final ArgsNotificationInfoMedia media;
    final MediaMetadata.Builder metadataBuilder;
    final PlaybackState.Builder stateBuilder;

    @Override
    public final Object invoke() {
        return setUpCallbacks();
    }

    // Forwards media button presses to the configured commands
    public final io.reactivex.Single<String> setUpCallbacks() {
        // new Handler() binds to the calling thread's Looper, so callbacks run on that thread and
        // the caller must have a Looper.
        this.session.setCallback(new MediaSession.Callback() {
            // The custom action's name is sent as the command itself, with no mapping and no use
            // of extras.
            public void onCustomAction(String action, Bundle extras) {
                MediaSessionCallbackSetup.this.media.getSendCommand().invoke(action);
            }


            public void onPlay() {
                MediaSessionCallbackSetup.this.media.getSendCommand().invoke(MediaSessionCallbackSetup.this.media.getPlayCommand());
            }

            public void onPause() {
                MediaSessionCallbackSetup.this.media.getSendCommand().invoke(MediaSessionCallbackSetup.this.media.getPauseCommand());
            }

            public void onSkipToNext() {
                MediaSessionCallbackSetup.this.media.getSendCommand().invoke(MediaSessionCallbackSetup.this.media.getNextCommand());
            }

            public void onSkipToPrevious() {
                MediaSessionCallbackSetup.this.media.getSendCommand().invoke(MediaSessionCallbackSetup.this.media.getPreviousCommand());
            }
        }, new Handler());
        return io.reactivex.Single.just("");
    }

    MediaSessionCallbackSetup(MediaSession session, ArgsNotificationInfoMedia media, MediaMetadata.Builder metadataBuilder, PlaybackState.Builder stateBuilder) {
        super(0);
        this.session = session;
        this.media = media;
        this.metadataBuilder = metadataBuilder;
        this.stateBuilder = stateBuilder;
    }
}
