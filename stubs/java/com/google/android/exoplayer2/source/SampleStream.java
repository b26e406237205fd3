/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;

import java.io.IOException;

/**
 * The samples of one track, read in order.
 */
public interface SampleStream {

    boolean isReady();

    void maybeThrowError() throws IOException;

    /** Reads a format or a sample; returns one of C's RESULT_ constants. */
    int readData(FormatHolder formatHolder, DecoderInputBuffer buffer);

    void skipToKeyframeBefore(long timeUs);
}
