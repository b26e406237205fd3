/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

/**
 * Thrown when a DRM scheme cannot be used.
 */
public final class UnsupportedDrmException extends Exception {

    /** The device does not support the scheme. */
    public static final int REASON_UNSUPPORTED_SCHEME = 1;
    /** The scheme's DRM object could not be made. */
    public static final int REASON_INSTANTIATION_ERROR = 2;

    public final int reason;

    public UnsupportedDrmException(int reason) {
        this.reason = reason;
    }
}
