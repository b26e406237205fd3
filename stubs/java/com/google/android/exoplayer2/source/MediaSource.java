/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

import java.io.IOException;

/**
 * Media that the player plays, described by a manifest.
 */
public interface MediaSource {

    /** Receives what the manifest tells of the media. */
    interface Listener {

        /**
         * ExoPlayer's listener gets no track groups; they come from its periods.
         */
        void onSourceInfoRefreshed(Timeline timeline, Object manifest, TrackGroupArray trackGroups);
    }

    /**
     * Loads and parses the manifest, on the calling thread, and gives the listener the timeline,
     * the manifest and the track groups.
     */
    void prepareSource(Listener listener) throws IOException;
}
