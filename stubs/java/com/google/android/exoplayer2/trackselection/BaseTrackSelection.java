/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;

import java.util.Arrays;
import java.util.Comparator;

/**
 * A selection whose tracks are ordered by decreasing bitrate.
 */
public abstract class BaseTrackSelection implements TrackSelection {

    protected final int length;
    private final Format[] formats;

    public BaseTrackSelection(TrackGroup group, int... tracks) {
        // With no tracks this stub builds an empty selection; ExoPlayer's constructor requires at
        // least one track.
        length = tracks.length;
        formats = new Format[length];
        for (int i = 0; i < length; i++) {
            formats[i] = group.getFormat(tracks[i]);
        }
        Arrays.sort(formats, new Comparator<Format>() {
            @Override
            public int compare(Format a, Format b) {
                return b.bitrate < a.bitrate ? -1 : b.bitrate == a.bitrate ? 0 : 1;
            }
        });
    }

    @Override
    public final Format getFormat(int index) {
        return formats[index];
    }

    @Override
    public final Format getSelectedFormat() {
        return formats[getSelectedIndex()];
    }

    /**
     * Whether the track is blacklisted at the time, after failing to load. Nothing is loaded here,
     * so no track ever fails to load.
     */
    protected final boolean isBlacklisted(int index, long nowMs) {
        return false;
    }
}
