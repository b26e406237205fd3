/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

/**
 * A renderer of one track type. The player enables it with the format of the track selected for
 * it, and disables it again; no samples reach it, since nothing is decoded here.
 */
public abstract class BaseRenderer implements Renderer {

    private final int trackType;
    /** The format of the enabled track, or null while disabled. */
    Format format;

    /**
     * Unlike ExoPlayer's, it has no enable or disable; the player sets format directly.
     */
    protected BaseRenderer(int trackType) {
        this.trackType = trackType;
    }

    @Override
    public final int getTrackType() {
        return trackType;
    }
}
