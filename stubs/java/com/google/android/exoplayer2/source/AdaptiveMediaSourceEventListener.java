/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

/**
 * Listener of an adaptive media source's loads. No media is loaded here, so it hears nothing.
 */
public interface AdaptiveMediaSourceEventListener {

    /** Passes load events to a listener on its handler. */
    final class EventDispatcher {
    }
}
