/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

/**
 * The crypto object of a DRM session.
 */
public interface ExoMediaCrypto {

    boolean requiresSecureDecoderComponent(String mimeType);
}
