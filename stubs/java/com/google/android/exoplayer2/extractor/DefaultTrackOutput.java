/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.extractor;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.upstream.Allocator;

/**
 * A queue of one track's samples, read in order. No media is extracted here, so no sample is
 * ever queued: a read gives the track's format once, then the end of the stream once loading
 * has finished, and nothing before that.
 */
public final class DefaultTrackOutput implements TrackOutput {

    private final Allocator allocator;
    private Format format;
    private long sampleOffsetUs;
    private boolean formatRead;
    private boolean enabled = true;

    public DefaultTrackOutput(Allocator allocator) {
        // The allocator is only held; ExoPlayer's output takes its sample memory from it.
        this.allocator = allocator;
    }

    /** Sets the format of the queued samples, whose times are shifted by sampleOffsetUs. */
    public void formatWithOffset(Format format, long sampleOffsetUs) {
        this.format = format;
        // The offset is only stored; ExoPlayer adds it to each queued sample's time.
        this.sampleOffsetUs = sampleOffsetUs;
        formatRead = false;
    }

    public boolean isEmpty() {
        return true;
    }

    /** Skips to the keyframe before timeUs; false if the queue holds no such sample. */
    public boolean skipToKeyframeBefore(long timeUs) {
        return false;
    }

    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer,
            boolean loadingFinished, long decodeOnlyUntilUs) {
        if (!enabled) {
            return C.RESULT_NOTHING_READ;
        }
        if (format != null && !formatRead) {
            formatHolder.format = format;
            formatRead = true;
            return C.RESULT_FORMAT_READ;
        }
        if (loadingFinished) {
            buffer.setFlags(C.BUFFER_FLAG_END_OF_STREAM);
            return C.RESULT_BUFFER_READ;
        }
        return C.RESULT_NOTHING_READ;
    }

    /** Empties the queue; the format is read again unless the output is being disabled. */
    public void reset(boolean enable) {
        enabled = enable;
        formatRead = false;
    }

    public void disable() {
        reset(false);
    }
}
