/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

/**
 * Hears of a data source's transfers.
 */
public interface TransferListener<S> {

    /**
     * ExoPlayer's also takes a DataSpec.
     */
    void onTransferStart(S source);

    void onBytesTransferred(S source, int bytesTransferred);

    void onTransferEnd(S source);
}
