/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source;

import com.google.android.exoplayer2.Timeline;

/**
 * A timeline of one window that spans one period.
 */
public final class SinglePeriodTimeline extends Timeline {

    private final long durationUs;
    private final long defaultPositionUs;
    private final long windowStartTimeMs;
    private final boolean isSeekable;
    private final boolean isDynamic;

    public SinglePeriodTimeline(long durationUs, long defaultPositionUs, long windowStartTimeMs,
            boolean isSeekable, boolean isDynamic) {
        this.durationUs = durationUs;
        this.defaultPositionUs = defaultPositionUs;
        this.windowStartTimeMs = windowStartTimeMs;
        this.isSeekable = isSeekable;
        this.isDynamic = isDynamic;
    }

    @Override
    public int getWindowCount() {
        return 1;
    }

    @Override
    public Window getWindow(int windowIndex, Window window, boolean setIds,
            long defaultPositionProjectionUs) {
        if (windowIndex != 0) {
            throw new IndexOutOfBoundsException();
        }
        window.windowStartTimeMs = windowStartTimeMs;
        window.isSeekable = isSeekable;
        window.isDynamic = isDynamic;
        // setIds and defaultPositionProjectionUs are ignored; ExoPlayer sets an id and adds the
        // projection to a dynamic window's default position.
        window.defaultPositionUs = defaultPositionUs;
        window.durationUs = durationUs;
        window.positionInFirstPeriodUs = 0;
        return window;
    }
}
