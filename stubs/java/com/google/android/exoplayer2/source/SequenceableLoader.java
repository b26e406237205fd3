/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

/**
 * A loader that loads in turn with others.
 */
public interface SequenceableLoader {

    /** Told when the loader wants to continue loading. */
    interface Callback<T> {

        void onContinueLoadingRequested(T source);
    }
}
