/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.audio;

/**
 * The audio output. Nothing is played out here.
 */
public final class AudioTrack {

    /** Thrown when the output reports a timestamp that cannot be right. */
    public static final class InvalidAudioTrackTimestampException extends RuntimeException {
    }

    /**
     * Cannot be instantiated, unlike ExoPlayer's AudioTrack.
     */
    private AudioTrack() {
    }
}
