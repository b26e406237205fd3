/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.drm;

/**
 * Thrown when a session's keys have expired.
 */
public final class KeysExpiredException extends Exception {
}
