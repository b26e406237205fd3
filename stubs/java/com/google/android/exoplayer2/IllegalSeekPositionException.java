/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

/**
 * Thrown for a seek to a window that the timeline does not have.
 */
public final class IllegalSeekPositionException extends IllegalStateException {
}
