/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.mediacodec;

import com.google.android.exoplayer2.BaseRenderer;

/**
 * A renderer that would decode through a MediaCodec.
 */
public abstract class MediaCodecRenderer extends BaseRenderer {

    /** Thrown when a decoder cannot be initialized. */
    public static class DecoderInitializationException extends Exception {
    }

    protected MediaCodecRenderer(int trackType) {
        super(trackType);
    }
}
