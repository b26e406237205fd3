/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

/**
 * An allocator of fixed-size segments. No media is buffered here, so it hands out none.
 */
public final class DefaultAllocator implements Allocator {

    private final boolean trimOnReset;
    private final int individualAllocationSize;

    /**
     * Only stored here; ExoPlayer hands out individualAllocationSize-byte segments.
     */
    public DefaultAllocator(boolean trimOnReset, int individualAllocationSize) {
        this.trimOnReset = trimOnReset;
        this.individualAllocationSize = individualAllocationSize;
    }
}
