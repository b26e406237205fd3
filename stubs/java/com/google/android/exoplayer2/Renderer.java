/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

/**
 * Renders one type of track.
 */
public interface Renderer {

    /** The track type that this renderer handles, one of C's TRACK_TYPE_ constants. */
    int getTrackType();
}
