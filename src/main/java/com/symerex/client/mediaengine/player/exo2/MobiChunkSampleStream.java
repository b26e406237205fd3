/*
 * Sits between the player's decoder side and a DefaultTrackOutput queue. Reads pull samples out of
 * the queue, seeks either skip inside it or empty it, and release disables it. A pending reset,
 * meaning a stored position other than C.TIME_UNSET, blocks both readiness and reading. Subclasses
 * follow changes to the queue through the three empty protected hooks.
 */
package com.symerex.client.mediaengine.player.exo2;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.extractor.DefaultTrackOutput;
import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.SampleStream;
import com.google.android.exoplayer2.source.SequenceableLoader;
import com.google.android.exoplayer2.source.chunk.ChunkSource;
import com.google.android.exoplayer2.upstream.Allocator;

import java.io.IOException;

/**
 * Sample stream over the samples that a chunk source's chunks put into its sample queue. It keeps
 * the position of the last seek and, while a reset is pending, reads nothing. Subclasses follow
 * the queue through the hooks onSkipToKeyframeBefore, onReset and onDisable.
 */
public class MobiChunkSampleStream<T extends ChunkSource> implements SampleStream {

    private final DefaultTrackOutput mSampleQueue;
    protected boolean loadingFinished;
    protected long lastSeekPositionUs;
    private long mPendingResetPositionUs;

    /**
     * The track type, the chunk source, the callback, the retry count and the event dispatcher
     * serve the chunk loads, which the media source runs; they are not kept here.
     */
    public MobiChunkSampleStream(int trackType, T chunkSource, SequenceableLoader.Callback<MobiChunkSampleStream<T>> callback,
                                 Allocator allocator, long positionUs, int minLoadableRetryCount,
                                 AdaptiveMediaSourceEventListener.EventDispatcher eventDispatcher) {
        mSampleQueue = new DefaultTrackOutput(allocator);
        lastSeekPositionUs = positionUs;
        // Starting with a pending reset at the start position means nothing is read while that
        // position stays set.
        mPendingResetPositionUs = positionUs;
    }

    @Override
    public boolean isReady() {
        // loadingFinished alone makes the stream ready, even while a reset is pending or the queue
        // is empty.
        return loadingFinished || (!isPendingReset() && !mSampleQueue.isEmpty());
    }

    @Override
    public void maybeThrowError() throws IOException {
        // Load errors are raised by the media source that runs the loads.
    }

    @Override
    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer) {
        if (isPendingReset()) {
            return C.RESULT_NOTHING_READ;
        }
        // lastSeekPositionUs is passed as the decode-only limit, so samples before the last seek
        // are decoded but not shown.
        return mSampleQueue.readData(formatHolder, buffer, loadingFinished, lastSeekPositionUs);
    }

    @Override
    public void skipToKeyframeBefore(long timeUs) {
        mSampleQueue.skipToKeyframeBefore(timeUs);
        onSkipToKeyframeBefore(timeUs);
    }

    /**
     * Seeks within the queue when it holds the position; otherwise the queue is emptied and a
     * reset to the position is pending until new chunks load.
     */
    public void seekToUs(long positionUs) {
        lastSeekPositionUs = positionUs;
        // The skip inside the queue is tried only when no reset is pending. skipToKeyframeBefore
        // returns false when the position isn't buffered, which sends the seek to the reset
        // branch.
        if (!isPendingReset() && mSampleQueue.skipToKeyframeBefore(positionUs)) {
            onSkipToKeyframeBefore(positionUs);
        } else {
            mPendingResetPositionUs = positionUs;
            loadingFinished = false;
            // reset(true) drops the buffered samples but leaves the queue enabled for new loads.
            mSampleQueue.reset(true);
            onReset(true);
        }
    }

    public void release() {
        // onDisable runs after this, so subclasses always see the queue already disabled.
        mSampleQueue.disable();
        onDisable();
    }

    protected boolean isPendingReset() {
        return mPendingResetPositionUs != C.TIME_UNSET;
    }

    protected void onSkipToKeyframeBefore(long timeUs) {
    }

    protected void onReset(boolean enable) {
    }

    protected void onDisable() {
    }
}
