/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.metadata;

/**
 * Timed metadata of a stream, such as ID3 tags. None is extracted here.
 */
public final class Metadata {
}
