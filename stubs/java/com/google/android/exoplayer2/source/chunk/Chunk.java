/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

/**
 * A piece of a stream that is loaded at once.
 */
public abstract class Chunk {

    public final Format trackFormat;
    public final long startTimeUs;
    public final long endTimeUs;

    protected Chunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        this.trackFormat = trackFormat;
        this.startTimeUs = startTimeUs;
        this.endTimeUs = endTimeUs;
    }
}
