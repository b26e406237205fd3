/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

import android.os.Handler;
import android.os.SystemClock;

/**
 * Estimates the bandwidth from the transfers it hears of: each finished transfer gives a sample,
 * its bytes over its time, and the estimate is the latest sample's bitrate. Each sample is
 * reported to the listener on the event handler.
 */
public final class DefaultBandwidthMeter implements BandwidthMeter, TransferListener<Object> {

    private final Handler eventHandler;
    private final EventListener eventListener;
    private long bitrateEstimate = NO_ESTIMATE;
    private int streamCount;
    private long sampleStartMs;
    private long sampleBytes;

    public DefaultBandwidthMeter(Handler eventHandler, EventListener eventListener) {
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    public synchronized long getBitrateEstimate() {
        return bitrateEstimate;
    }

    @Override
    public synchronized void onTransferStart(Object source) {
        if (streamCount++ == 0) {
            sampleStartMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public synchronized void onBytesTransferred(Object source, int bytesTransferred) {
        sampleBytes += bytesTransferred;
    }

    @Override
    public synchronized void onTransferEnd(Object source) {
        // A sample ends here only with the last open transfer; ExoPlayer's meter takes one at
        // every transfer's end.
        if (--streamCount > 0) {
            return;
        }
        final int elapsedMs = (int) (SystemClock.elapsedRealtime() - sampleStartMs);
        final long bytes = sampleBytes;
        if (elapsedMs > 0) {
            // Latest sample only; ExoPlayer's estimate is a weighted median of recent samples.
            bitrateEstimate = bytes * 8000 / elapsedMs;
        }
        final long bitrate = bitrateEstimate;
        sampleBytes = 0;
        if (eventHandler != null && eventListener != null) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    eventListener.onBandwidthSample(elapsedMs, bytes, bitrate);
                }
            });
        }
    }
}
