/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.decoder;

/**
 * A buffer that a sample stream fills with one sample for a decoder.
 */
public class DecoderInputBuffer extends Buffer {
}
