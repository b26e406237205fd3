/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.decoder;

/**
 * A buffer with flags (C.BUFFER_FLAG_ constants).
 */
public abstract class Buffer {

    private int flags;

    /**
     * Flags cannot be read back, unlike ExoPlayer's Buffer.
     */
    public final void setFlags(int flags) {
        this.flags = flags;
    }
}
