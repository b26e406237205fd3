/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Estimates the bandwidth.
 */
public interface BandwidthMeter {

    /** Hears of bandwidth samples. */
    interface EventListener {

        void onBandwidthSample(int elapsedMs, long bytes, long bitrate);
    }

    /** There is no estimate yet. */
    long NO_ESTIMATE = -1;

    /** The estimate in bits per second, or NO_ESTIMATE. */
    long getBitrateEstimate();
}
