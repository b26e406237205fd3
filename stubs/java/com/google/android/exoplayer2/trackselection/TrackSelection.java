/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.chunk.MediaChunk;

import java.util.List;

/**
 * The tracks selected from one track group, one of which is played at a time.
 */
public interface TrackSelection {

    /** Makes track selections. */
    interface Factory {

        TrackSelection createTrackSelection(TrackGroup group, int... tracks);
    }

    /**
     * ExoPlayer's interface also gives the track group, the length and index lookups; this stub
     * does not.
     */
    Format getFormat(int index);

    Format getSelectedFormat();

    int getSelectedIndex();

    int getSelectionReason();

    Object getSelectionData();

    /** Updates the selected track for the given buffered duration. */
    void updateSelectedTrack(long bufferedDurationUs);

    /** How many of the queued chunks to keep. */
    int evaluateQueueSize(long playbackPositionUs, List<? extends MediaChunk> queue);
}
