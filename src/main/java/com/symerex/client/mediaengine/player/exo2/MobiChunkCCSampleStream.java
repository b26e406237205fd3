/*
 * Adds a second sample queue, for CEA-608 closed captions, alongside a chunk sample stream. The
 * constructor creates the queue with a fixed caption format, shifted by the negated presentation
 * offset. Any container chunk passed to onInitMediaChunk is given this queue, so it can write
 * caption samples into it. The reset, keyframe-skip and disable hooks act on the queue in step
 * with the main track, and captions are read through a separate SampleStream wrapper.
 */
package com.symerex.client.mediaengine.player.exo2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.extractor.DefaultTrackOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.android.exoplayer2.source.chunk.BaseMediaChunk;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.source.chunk.ContainerMediaChunk;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

public class MobiChunkCCSampleStream<T extends ChunkSource> extends MobiChunkSampleStream<T> {

    private DefaultTrackOutput ccTrackOutput;

    public MobiChunkCCSampleStream(int trackType, T chunkSource, SequenceableLoader.Callback<MobiChunkSampleStream<T>> callback, Allocator allocator, long positionUs, int minLoadableRetryCount, AdaptiveMediaSourceEventListener.EventDispatcher eventDispatcher, long presentationTimeOffsetUs) {
        super(trackType, chunkSource, callback, allocator, positionUs, minLoadableRetryCount, eventDispatcher);
        this.ccTrackOutput = new DefaultTrackOutput(allocator);
        // The offset is negated so caption times move back by the presentation offset; for
        // example, an offset of 2000000 us maps a sample at 2000000 us to 0.
        this.ccTrackOutput.formatWithOffset(getClosedCaptionStreamFormat(), -presentationTimeOffsetUs);
    }

    public MobiClosedCaptionSampleStream getClosedCaptionStream() {
        // Each call creates a new wrapper, and every wrapper reads from the same caption queue.
        return new MobiClosedCaptionSampleStream(this);
    }

    static public Format getClosedCaptionStreamFormat() {
        return Format.createTextSampleFormat("CC", "application/cea-608", "cea-608", 0, 1, null, null);
    }

    public boolean isCCReady()
    {
        // Captions are ready only when the main stream is ready and at least one caption sample is
        // queued.
        return super.isReady() && !this.ccTrackOutput.isEmpty();
    }

    public void maybeCCThrowError() throws IOException
    {
        super.maybeThrowError();
    }

    public int readCCData(FormatHolder formatHolder, DecoderInputBuffer buffer)
    {
        if (isPendingReset())
        {
            // While a reset is pending, no caption is handed out, even if samples are still
            // queued.
            return C.RESULT_NOTHING_READ;
        }
        return this.ccTrackOutput.readData(formatHolder, buffer, this.loadingFinished, this.lastSeekPositionUs);
    }

    protected void onInitMediaChunk(BaseMediaChunk mediaChunk)
    {
        // Only container chunks receive the caption output; other chunk types produce no caption
        // samples.
        if ((mediaChunk instanceof ContainerMediaChunk)) {
            ((ContainerMediaChunk)mediaChunk).ccTrackOutput = this.ccTrackOutput;
        }
    }

    protected void onSkipToKeyframeBefore(long timeUs)
    {
        this.ccTrackOutput.skipToKeyframeBefore(timeUs);
    }

    protected void onReset(boolean enable)
    {
        this.ccTrackOutput.reset(enable);
    }

    protected void onDisable() {
        this.ccTrackOutput.disable();
    }
}
