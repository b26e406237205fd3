/*
 * Exposes the caption queue of a MobiChunkCCSampleStream through the SampleStream interface, so a
 * text renderer can consume it. Readiness checks and reads are passed to the owning stream, while
 * error checks and keyframe skips do nothing in this wrapper.
 */
package com.symerex.client.mediaengine.player.exo2;

import com.google.android.exoplayer2.FormatHolder;
import com.google.android.exoplayer2.decoder.DecoderInputBuffer;
import com.google.android.exoplayer2.source.SampleStream;

import java.io.IOException;

public class MobiClosedCaptionSampleStream implements SampleStream {
    MobiChunkCCSampleStream ccStream = null;

    MobiClosedCaptionSampleStream(MobiChunkCCSampleStream ccStream) {
        this.ccStream = ccStream;
    }

    public boolean isReady() {
        return this.ccStream.isCCReady();
    }

    public void maybeThrowError() throws IOException {
    }

    public int readData(FormatHolder formatHolder, DecoderInputBuffer buffer) {
        return this.ccStream.readCCData(formatHolder, buffer);
    }

    public void skipToKeyframeBefore(long timeUs) {
    }
}
