/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

import java.io.IOException;

/**
 * A playback failure, reported to the player's listeners; its cause tells what failed.
 */
public final class ExoPlaybackException extends Exception {

    /**
     * Keeps only the cause; ExoPlayer's class also records a type.
     */
    private ExoPlaybackException(Throwable cause) {
        super(cause);
    }

    /** A failure to load the media source. */
    public static ExoPlaybackException createForSource(IOException cause) {
        return new ExoPlaybackException(cause);
    }
}
