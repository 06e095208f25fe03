/*
 * Turns a notification into a media-style notification backed by the shared media session,
 * requiring API level 21. apply fills the session's metadata and playback state from the media
 * arguments, wires its transport callbacks, and links the notification to the session token.
 * processArgs separately broadcasts the track details with the stock music player actions.
 */
package com.fenvolia.common8;

import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;

import com.fenvolia.common.AppResources;
import com.fenvolia.common.web.ImageManager;
import com.fenvolia.reactive.rx.util.RxExtensionsKt;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Random;

public final class MediaNotificationHandler extends NotificationHandler<ArgsNotificationInfoMedia> {
    /**
     * Returned as the minimum API level, so applyIfSupported skips this handler below level 21.
     */
    private final int minApiLevel = 21;

    @Override
    public int getMinApiLevel() {
        return this.minApiLevel;
    }

    @Override
    protected NotificationResult apply(Notification.Builder builder, ArgsNotificationInfoMedia args) {
        // If NotificationInfo does not use media style, the builder is left untouched and the
        // result reports failure.
        if (!this.getNotificationInfo().willUseMediaStyle()) {
            return new NotificationResult(false);
        } else {
            int[] actionsToShow = this.getNotificationInfo().getActionsToShowInMediaNotification();
            // One bitmap fetched from the icon URL fills both the ART and ALBUM_ART metadata keys.
            Bitmap bitmap = ImageManager.getImage(this.getContext(), args.getIconUrl());
            // The artist name fills both the ALBUM_ARTIST and ARTIST keys.
            MediaMetadata.Builder metaData = (new MediaMetadata.Builder()).putText("android.media.metadata.TITLE", args.getTrackName()).putText("android.media.metadata.ALBUM", args.getAlbumName()).putText("android.media.metadata.ALBUM_ARTIST", args.getArtistName()).putText("android.media.metadata.ARTIST", args.getArtistName()).putBitmap("android.media.metadata.ART", bitmap).putBitmap("android.media.metadata.ALBUM_ART", bitmap);
            Long playbackDuration = args.getPlaybackDuration();
            // Duration is written only when present, so a null duration leaves the key unset
            // rather than writing zero.
            if (playbackDuration != null) {
                metaData.putLong("android.media.metadata.DURATION", playbackDuration.longValue());
            }

            int state = args.getPlaybackState();
            long position = args.getPlaybackPosition();
            PlaybackState.Builder playbackState = new PlaybackState.Builder();
            playbackState.setActions(567L);
            // The state and position come from the args, and speed is 1.0.
            playbackState.setState(state, position, 1.0F);
            playbackState.addCustomAction((new PlaybackState.CustomAction.Builder("blblal", "Blal", AppResources.ResourceDrawables.content_new_dark)).build());
            // Every notification reuses the same process-wide session, and a new one is created
            // only if it was released.
            MediaSession mediaSession = MediaSessionProvider.getHolder().getMediaSession();
            // Builds a MediaSessionCallbackSetup for this session and args, passes it to
            // RxExtensionsKt.flatMapMainThread, and calls blockingGet on the result to install the
            // transport callbacks.
            RxExtensionsKt.flatMapMainThread(new MediaSessionCallbackSetup(mediaSession, args, metaData, playbackState)).blockingGet();
            mediaSession.setMetadata(metaData.build());
            mediaSession.setPlaybackState(playbackState.build());
            // The session is activated after metadata and state are set, so it becomes active with
            // the current track already filled in.
            mediaSession.setActive(true);
            mediaSession.setFlags(3);
            // The action indices are copied into a new array. The session token links this
            // notification's controls to the session configured above.
            Notification.Style style = (new Notification.MediaStyle()).setShowActionsInCompactView(Arrays.copyOf(actionsToShow, actionsToShow.length)).setMediaSession(mediaSession.getSessionToken());
            builder.setStyle(style);
            // Dismissing the notification runs a GenericActionStopMediaSession.
            this.getNotificationInfo().setActionDelete(new GenericActionStopMediaSession());
            return new NotificationResult(true);
        }
    }

    // Sends the stock music player broadcasts so other apps can pick up the track info
    @Override
    public void processArgs(ArgsNotificationInfoMedia args) {
        // A play-state-changed broadcast always goes out. The second broadcast is metachanged
        // while playing and playbackcomplete otherwise.
        this.sendMusicBroadcast(this.getPlayStateChangedAction(), args);
        this.sendMusicBroadcast(args.isPlaying()?this.getMetaChangedAction():this.getPlaybackCompleteAction(), args);
    }

    private final void sendMusicBroadcast(String action, ArgsNotificationInfoMedia media) {
        Intent intent = new Intent(action);
        // Each broadcast carries a fresh random id. Duration is sent as a Serializable Long and
        // may be null.
        intent.putExtra("id", (new Random()).nextInt());
        intent.putExtra("artist", media.getArtistName());
        intent.putExtra("album", media.getAlbumName());
        intent.putExtra("track", media.getTrackName());
        intent.putExtra("playing", media.isPlaying());
        intent.putExtra("ListSize", 1);
        intent.putExtra("duration", (Serializable)media.getPlaybackDuration());
        intent.putExtra("position", 1);
        this.getContext().sendBroadcast(intent);
    }

    public final String getPlayStateChangedAction() {
        return "com.android.music.playstatechanged";
    }

    public final String getMetaChangedAction() {
        return "com.android.music.metachanged";
    }

    public final String getPlaybackCompleteAction() {
        return "com.android.music.playbackcomplete";
    }

    public MediaNotificationHandler(NotificationInfo notificationInfo) {
        super(notificationInfo);
    }
}
