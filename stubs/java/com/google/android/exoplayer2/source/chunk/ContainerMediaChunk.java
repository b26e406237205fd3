/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.chunk;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.extractor.DefaultTrackOutput;

/**
 * A media chunk in a container format. The app's copy has it put the closed captions it carries
 * into ccTrackOutput, which the app sets.
 */
public class ContainerMediaChunk extends BaseMediaChunk {

    /**
     * Nothing writes to it here, as no chunk is ever loaded.
     */
    public DefaultTrackOutput ccTrackOutput;

    public ContainerMediaChunk(Format trackFormat, long startTimeUs, long endTimeUs) {
        super(trackFormat, startTimeUs, endTimeUs);
    }
}
