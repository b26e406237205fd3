/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.decoder;

/**
 * Counts of a renderer's decoding work, which the renderer's listener is given. Nothing is
 * decoded here, so there is nothing to count.
 */
public final class DecoderCounters {
}
