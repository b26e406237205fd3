/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

/**
 * Thrown when the playback position has fallen out of a live stream's window.
 */
public final class BehindLiveWindowException extends IOException {
}
