/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.util;

/**
 * Checks of the caller's state.
 */
public final class Assertions {

    private Assertions() {
    }

    public static void checkState(boolean expression) {
        // ExoPlayer checks only with assertions enabled.
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
