/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.metadata;

import com.google.android.exoplayer2.BaseRenderer;
import com.google.android.exoplayer2.C;

/**
 * The metadata renderer.
 */
public final class MetadataRenderer extends BaseRenderer {

    /** Receives the metadata. */
    public interface Output {

        void onMetadata(Metadata metadata);
    }

    public MetadataRenderer() {
        super(C.TRACK_TYPE_METADATA);
    }
}
