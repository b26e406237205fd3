/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;

/**
 * A player of one media source at a time. Its listeners hear of every change on the thread that
 * created the player.
 */
public interface ExoPlayer {

    /** Listener of player events. */
    interface EventListener {

        void onLoadingChanged(boolean isLoading);

        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onTimelineChanged(Timeline timeline, Object manifest);

        void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections);

        void onPlayerError(ExoPlaybackException error);

        void onPositionDiscontinuity();
    }

    /** No media source is prepared, or preparing it failed, or the player was stopped. */
    int STATE_IDLE = 1;
    /** The player cannot play from its position yet. */
    int STATE_BUFFERING = 2;
    /** The player can play from its position: it plays when playWhenReady is set. */
    int STATE_READY = 3;
    /** The player has played to the end of the media. */
    int STATE_ENDED = 4;

    /**
     * ExoPlayer's interface also declares removeListener, getPlaybackState, getPlayWhenReady and
     * message sending, which this stub lacks.
     */
    void addListener(EventListener listener);

    void prepare(MediaSource mediaSource);

    void setPlayWhenReady(boolean playWhenReady);

    void seekTo(long positionMs);

    void stop();

    void release();

    int getRendererCount();

    int getRendererType(int index);

    Timeline getCurrentTimeline();

    int getCurrentWindowIndex();

    long getDuration();

    long getCurrentPosition();
}
