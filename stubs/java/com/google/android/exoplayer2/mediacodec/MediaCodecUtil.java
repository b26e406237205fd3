/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.mediacodec;

/**
 * Decoder queries. The app's copy adds a switch to software decoders only and a way to clear the
 * cached decoder information; nothing is decoded here, so no decoder is queried or cached, and
 * the switch is only held.
 */
public final class MediaCodecUtil {

    /** Thrown when the decoders cannot be queried. */
    public static class DecoderQueryException extends Exception {
    }

    private static volatile boolean sSoftwareDecoderOnly;

    private MediaCodecUtil() {
    }

    public static void ClearCachedCodecInfo() {
        // No decoder information is cached: no decoder is ever queried here.
    }

    public static void UseSoftwareDecoderOnly(boolean softwareOnly) {
        sSoftwareDecoderOnly = softwareOnly;
    }
}
