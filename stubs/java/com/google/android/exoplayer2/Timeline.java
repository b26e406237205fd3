/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2;

/**
 * The structure of the media: its windows, the spans that can be played.
 */
public abstract class Timeline {

    /** A timeline with no windows. */
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window, boolean setIds,
                long defaultPositionProjectionUs) {
            throw new IndexOutOfBoundsException();
        }
    };

    /** A span of the media that can be played. */
    public static final class Window {

        /** Wall-clock time of the window's start in ms, or C.TIME_UNSET. */
        public long windowStartTimeMs;
        public boolean isSeekable;
        /** Whether the window changes, as a live stream's does. */
        public boolean isDynamic;
        /** Where playback of the window starts by default. */
        public long defaultPositionUs;
        public long durationUs;
        /** The window's start within its first period. */
        public long positionInFirstPeriodUs;
    }

    /**
     * ExoPlayer's Timeline also describes periods, with getPeriodCount, getPeriod and
     * getIndexOfPeriod; this one has windows only.
     */
    public abstract int getWindowCount();

    /**
     * Fills window with the window at windowIndex. This timeline keeps no ids, and its default
     * positions need no projection.
     */
    public abstract Window getWindow(int windowIndex, Window window, boolean setIds,
            long defaultPositionProjectionUs);

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }
}
