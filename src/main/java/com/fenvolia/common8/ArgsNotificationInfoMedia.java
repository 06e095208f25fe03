/*
 * Holds the media-playback details of a notification: track, album and artist names, an icon URL,
 * command strings for play, pause, previous and next, a playback state, position and optional
 * duration, and a callback that receives commands. getExtender turns it into a
 * MediaNotificationHandler for a given NotificationInfo. Every shorter constructor forwards to the
 * mask constructor with one bit set for each trailing argument it leaves out. That constructor
 * swaps in the defaults and then calls the full constructor, which only assigns fields. Apart from
 * the constructors, the fields change only through the setters.
 */
package com.fenvolia.common8;

import android.media.session.PlaybackState;

import com.fenvolia.common.CommonApplication;
import com.fenvolia.common.tasker.Command;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Lambda;

public final class ArgsNotificationInfoMedia extends NotificationExtender {
    public final String getAlbumName() {
        return this.albumName;
    }

    public final String getArtistName() {
        return this.artistName;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final String getNextCommand() {
        return this.nextCommand;
    }

    /**
     * Unlike the primitive position, the duration is a boxed Long and can be null, which is also
     * its default.
     */
    public final Long getPlaybackDuration() {
        return this.playbackDuration;
    }

    public final long getPlaybackPosition() {
        return this.playbackPosition;
    }

    public final int getPlaybackState() {
        return this.playbackState;
    }

    public final String getPreviousCommand() {
        return this.previousCommand;
    }

    public final String getTrackName() {
        return this.trackName;
    }

    private String trackName;
    private String albumName;
    private String artistName;
    private String iconUrl;
    private String playCommand;

    public final String getPlayCommand() {
        return this.playCommand;
    }

    public final String getPauseCommand() {
        return this.pauseCommand;
    }

    private String pauseCommand;
    private String previousCommand;
    private String nextCommand;

    public final void setAlbumName(String albumName) {
        this.albumName = albumName;
    }

    public final void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setNextCommand(String nextCommand) {
        this.nextCommand = nextCommand;
    }

    public final void setPlayCommand(String playCommand) {
        this.playCommand = playCommand;
    }

    public final void setPauseCommand(String pauseCommand) {
        this.pauseCommand = pauseCommand;
    }

    public final void setPlaybackDuration(Long playbackDuration) {
        this.playbackDuration = playbackDuration;
    }

    public final void setPlaybackPosition(long playbackPosition) {
        this.playbackPosition = playbackPosition;
    }

    public final void setPlaybackState(int playbackState) {
        this.playbackState = playbackState;
    }

    public final void setPreviousCommand(String previousCommand) {
        this.previousCommand = previousCommand;
    }

    public final void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    private Long playbackDuration;
    private int playbackState;
    private long playbackPosition;

    /**
     * Callback that receives a command string. It is transient, so serialization that honours the
     * modifier leaves it out, and a restored instance holds null here.
     */
    private transient Function1<? super String, Unit> sendCommand;

    /**
     * Builds a new handler on every call. The handler gets only the NotificationInfo; this object
     * does not pass itself to it.
     */
    @Override
    public MediaNotificationHandler getExtender(NotificationInfo notificationInfo) {
        return new MediaNotificationHandler(notificationInfo);
    }

    /**
     * Only the value 3 counts as playing. Because 3 is also the default state from the mask
     * constructor, an instance built without an explicit state reports playing.
     */
    public final boolean isPlaying() {
        return playbackState == PlaybackState.STATE_PLAYING;
    }

    /**
     * Mask 4095 sets all twelve bits, so every field takes its default: null strings and duration,
     * the shared default sendCommand, state 3 and position 0.
     */
    public ArgsNotificationInfoMedia() {
        this(null, null, null, null, null, null, null, null, null, 0, 0, null, 4095, null);
    }

    /**
     * 4094 is 4095 with bit 1 cleared, so only trackName is kept. Each longer overload clears one
     * more low bit in the same way.
     */
    public ArgsNotificationInfoMedia(String trackName) {
        this(trackName, null, null, null, null, null, null, null, null, 0, 0, null, 4094, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName) {
        this(trackName, albumName, null, null, null, null, null, null, null, 0, 0, null, 4092, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName) {
        this(trackName, albumName, artistName, null, null, null, null, null, null, 0, 0, null, 4088, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl) {
        this(trackName, albumName, artistName, iconUrl, null, null, null, null, null, 0, 0, null, 4080, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand) {
        this(trackName, albumName, artistName, iconUrl, playCommand, null, null, null, null, 0, 0, null, 4064, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand) {
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, null, null, null, 0, 0, null, 4032, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand) {
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, previousCommand, null, null, 0, 0, null, 3968, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand) {
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, previousCommand, nextCommand, null, 0, 0, null, 3840, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand, Function1<? super String, Unit> sendCommand) {
        // Mask 3584 (512+1024+2048) leaves the sendCommand bit clear, so a null passed here is
        // stored as null rather than replaced by the default callback.
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, previousCommand, nextCommand, sendCommand, 0, 0, null, 3584, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand, Function1<? super String, Unit> sendCommand, int playbackState) {
        // Mask 3072 defaults only position (to 0) and duration (to null). The playbackState
        // argument, including 0, is kept as given.
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, previousCommand, nextCommand, sendCommand, playbackState, 0, null, 3072, null);
    }

    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand, Function1<? super String, Unit> sendCommand, int playbackState, long playbackPosition) {
        this(trackName, albumName, artistName, iconUrl, playCommand, pauseCommand, previousCommand, nextCommand, sendCommand, playbackState, playbackPosition, null, 2048, null);
    }

    /**
     * Assigns every argument as is, with no default substitution, so calling it directly can leave
     * sendCommand null or the state at a value other than 3.
     */
    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand, Function1<? super String, Unit> sendCommand, int playbackState, long playbackPosition, Long playbackDuration) {
        super();
        this.trackName = trackName;
        this.albumName = albumName;
        this.artistName = artistName;
        this.iconUrl = iconUrl;
        this.playCommand = playCommand;
        this.pauseCommand = pauseCommand;
        this.previousCommand = previousCommand;
        this.nextCommand = nextCommand;
        this.sendCommand = sendCommand;
        this.playbackState = playbackState;
        this.playbackPosition = playbackPosition;
        this.playbackDuration = playbackDuration;
    }

    // Each set bit of mask replaces the matching argument with its default value
    public ArgsNotificationInfoMedia(String trackName, String albumName, String artistName, String iconUrl, String playCommand, String pauseCommand, String previousCommand, String nextCommand, Function1 sendCommand, int playbackState, long playbackPosition, Long playbackDuration, int mask, DefaultConstructorMarker marker) {
        // The marker argument is ignored. Bits map in parameter order: 1 trackName through 128
        // nextCommand become null, 256 becomes the shared DefaultSendCommand.INSTANCE,
        // 512 sets state 3, 1024 sets position 0 and 2048 sets duration to null. For example, the
        // eight-string overload passes 3840 = 256+512+1024+2048, filling in only the last four.
        this((mask & 1) != 0 ? null : trackName, (mask & 2) != 0 ? null : albumName, (mask & 4) != 0 ? null : artistName, (mask & 8) != 0 ? null : iconUrl, (mask & 16) != 0 ? null : playCommand, (mask & 32) != 0 ? null : pauseCommand, (mask & 64) != 0 ? null : previousCommand, (mask & 128) != 0 ? null : nextCommand, (mask & 256) != 0 ? DefaultSendCommand.INSTANCE : sendCommand, (mask & 512) != 0 ? PlaybackState.STATE_PLAYING : playbackState, (mask & 1024) != 0 ? 0 : playbackPosition, (mask & 2048) != 0 ? null : playbackDuration);
    }

    @SuppressWarnings("unchecked")
    public final Function1<String, Unit> getSendCommand() {
        // The cast only narrows the declared input type. A function that accepts any supertype of
        // String still accepts String, so invoking the result with strings cannot fail on type.
        return (Function1<String, Unit>) this.sendCommand;
    }

    public final void setSendCommand(Function1<? super String, Unit> sendCommand) {
        this.sendCommand = sendCommand;
    }

    /**
     * Stateless singleton used as the default sendCommand. Each invoke passes the command to
     * Command.sendCommandToAutoApps, using the CommonApplication instance as the Context, and returns
     * Unit.
     */
    // Default sendCommand: forwards the command to the AutoApps
    static final class DefaultSendCommand extends Lambda<Unit> implements Function1<String, Unit> {
        /**
         * One instance is shared by every ArgsNotificationInfoMedia whose mask defaults the callback.
         */
        public static final DefaultSendCommand INSTANCE = new DefaultSendCommand();

        DefaultSendCommand() {
            super(1);
        }

        @Override
        public Unit invoke(String command) {
            sendToAutoApps(command);
            return Unit.INSTANCE;
        }

        public final void sendToAutoApps(String command) {
            Command.sendCommandToAutoApps(CommonApplication.getInstance(), command);
        }
    }
}
