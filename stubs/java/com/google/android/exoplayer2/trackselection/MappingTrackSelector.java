/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.util.MimeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Maps each track group to the first renderer of its track type, then selects tracks for each
 * renderer from the groups mapped to it; an override set for a renderer and its groups takes the
 * place of that selection.
 */
public abstract class MappingTrackSelector extends TrackSelector {

    /** A selection to use in place of the selector's own. */
    public static final class SelectionOverride {

        public final TrackSelection.Factory factory;
        public final int groupIndex;
        public final int[] tracks;

        public SelectionOverride(TrackSelection.Factory factory, int groupIndex, int... tracks) {
            this.factory = factory;
            this.groupIndex = groupIndex;
            this.tracks = tracks;
        }
    }

    /** The track groups mapped to each renderer. */
    public static final class MappedTrackInfo {

        public final int length;
        private final TrackGroupArray[] trackGroups;

        MappedTrackInfo(TrackGroupArray[] trackGroups) {
            this.trackGroups = trackGroups;
            length = trackGroups.length;
        }

        public TrackGroupArray getTrackGroups(int rendererIndex) {
            return trackGroups[rendererIndex];
        }
    }

    private final Map<Integer, Map<TrackGroupArray, SelectionOverride>> overrides =
            new HashMap<Integer, Map<TrackGroupArray, SelectionOverride>>();
    private MappedTrackInfo currentMappedTrackInfo;

    public final synchronized MappedTrackInfo getCurrentMappedTrackInfo() {
        return currentMappedTrackInfo;
    }

    public final void setSelectionOverride(int rendererIndex, TrackGroupArray groups,
            SelectionOverride override) {
        synchronized (this) {
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(rendererIndex);
            if (rendererOverrides == null) {
                rendererOverrides = new HashMap<TrackGroupArray, SelectionOverride>();
                overrides.put(rendererIndex, rendererOverrides);
            }
            rendererOverrides.put(groups, override);
        }
        invalidate();
    }

    @Override
    public final synchronized TrackSelectionArray selectTracks(Renderer[] renderers,
            TrackGroupArray trackGroups) {
        int[] rendererTrackTypes = new int[renderers.length];
        List<List<TrackGroup>> mapped = new ArrayList<List<TrackGroup>>();
        for (int r = 0; r < renderers.length; r++) {
            rendererTrackTypes[r] = renderers[r].getTrackType();
            mapped.add(new ArrayList<TrackGroup>());
        }
        for (int g = 0; g < trackGroups.length; g++) {
            TrackGroup group = trackGroups.get(g);
            // Groups are mapped by the track type of their first format in this stub; ExoPlayer
            // asks each renderer's format support and picks the renderer that supports the group
            // best.
            int type = MimeTypes.getTrackType(group.getFormat(0).sampleMimeType);
            for (int r = 0; r < renderers.length; r++) {
                if (rendererTrackTypes[r] == type) {
                    mapped.get(r).add(group);
                    // A group that no renderer takes is dropped in this stub; ExoPlayer keeps it
                    // in the mapped info as an unassociated group.
                    break;
                }
            }
        }
        TrackGroupArray[] rendererTrackGroups = new TrackGroupArray[renderers.length];
        for (int r = 0; r < renderers.length; r++) {
            rendererTrackGroups[r] = new TrackGroupArray(mapped.get(r).toArray(new TrackGroup[0]));
        }
        TrackSelection[] selections = selectTracks(rendererTrackTypes, rendererTrackGroups);
        for (int r = 0; r < renderers.length; r++) {
            Map<TrackGroupArray, SelectionOverride> rendererOverrides = overrides.get(r);
            SelectionOverride override = rendererOverrides == null ? null
                    : rendererOverrides.get(rendererTrackGroups[r]);
            if (override != null) {
                selections[r] = override.factory.createTrackSelection(
                        rendererTrackGroups[r].get(override.groupIndex), override.tracks);
            }
        }
        currentMappedTrackInfo = new MappedTrackInfo(rendererTrackGroups);
        return new TrackSelectionArray(selections);
    }

    /**
     * Selects a track selection, or null, for each renderer from the groups mapped to it; each
     * renderer's track type is given.
     */
    protected abstract TrackSelection[] selectTracks(int[] rendererTrackTypes,
            TrackGroupArray[] rendererTrackGroups);
}
