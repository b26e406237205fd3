/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;

/**
 * A chunk of media samples.
 */
public abstract class MediaChunk extends Chunk {

    protected MediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        super(trackFormat, startTimeUs, endTimeUs);
    }
}
