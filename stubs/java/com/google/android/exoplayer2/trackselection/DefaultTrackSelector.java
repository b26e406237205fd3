/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;

/**
 * Selects the first video group, adaptively over all its tracks when there is an adaptive
 * factory and more than one track, the first audio track, and the first track of other groups.
 * Text is selected only on request, through an override.
 */
public class DefaultTrackSelector extends MappingTrackSelector {

    private final TrackSelection.Factory adaptiveVideoTrackSelectionFactory;

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
        this.adaptiveVideoTrackSelectionFactory = adaptiveVideoTrackSelectionFactory;
    }

    @Override
    protected TrackSelection[] selectTracks(int[] rendererTrackTypes,
            TrackGroupArray[] rendererTrackGroups) {
        TrackSelection[] selections = new TrackSelection[rendererTrackTypes.length];
        for (int r = 0; r < rendererTrackTypes.length; r++) {
            TrackGroupArray groups = rendererTrackGroups[r];
            // Text is never selected by this stub without an override; ExoPlayer's selector can
            // pick one itself, such as a track in the preferred text language.
            if (groups.length == 0 || rendererTrackTypes[r] == C.TRACK_TYPE_TEXT) {
                continue;
            }
            if (rendererTrackTypes[r] == C.TRACK_TYPE_VIDEO) {
                TrackGroup group = groups.get(0);
                if (adaptiveVideoTrackSelectionFactory != null && group.length > 1) {
                    int[] tracks = new int[group.length];
                    for (int i = 0; i < tracks.length; i++) {
                        tracks[i] = i;
                    }
                    selections[r] = adaptiveVideoTrackSelectionFactory.createTrackSelection(group, tracks);
                } else {
                    // The renderer's format support is not checked in this stub; ExoPlayer's
                    // selector checks it before choosing a track.
                    selections[r] = new FixedTrackSelection(group, 0);
                }
            } else if (rendererTrackTypes[r] == C.TRACK_TYPE_AUDIO) {
                selections[r] = selectAudioTrack(groups);
            } else {
                selections[r] = new FixedTrackSelection(groups.get(0), 0);
            }
        }
        return selections;
    }

    /** Selects the audio track from the audio groups, which are not empty. */
    protected TrackSelection selectAudioTrack(TrackGroupArray groups) {
        return new FixedTrackSelection(groups.get(0), 0);
    }
}
