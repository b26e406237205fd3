/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.source.chunk.ChunkSource;

/**
 * Gives the chunks of a DASH representation.
 */
public interface DashChunkSource extends ChunkSource {

    /** Makes DASH chunk sources. */
    interface Factory {
    }
}
