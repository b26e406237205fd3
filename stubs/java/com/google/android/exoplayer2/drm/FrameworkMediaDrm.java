/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

import java.util.UUID;

/**
 * The platform's MediaDrm. This host has no DRM system, so none is ever made: newInstance
 * reports the scheme unsupported, and the player then plays only unencrypted streams.
 */
public abstract class FrameworkMediaDrm implements ExoMediaDrm<FrameworkMediaCrypto> {

    private FrameworkMediaDrm() {
    }

    public static FrameworkMediaDrm newInstance(UUID uuid) throws UnsupportedDrmException {
        // Every UUID throws here; ExoPlayer throws only for schemes the device lacks.
        throw new UnsupportedDrmException(UnsupportedDrmException.REASON_UNSUPPORTED_SCHEME);
    }
}
