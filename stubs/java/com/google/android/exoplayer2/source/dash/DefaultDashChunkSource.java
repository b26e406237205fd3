/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.source.dash;

import com.google.android.exoplayer2.upstream.DataSource;

/**
 * Gives the chunks of a DASH representation, loaded from a data source. No chunk is loaded here,
 * so none is made.
 */
public class DefaultDashChunkSource implements DashChunkSource {

    /** Makes chunk sources that load through sources of the data source factory. */
    public static final class Factory implements DashChunkSource.Factory {

        private final DataSource.Factory dataSourceFactory;

        public Factory(DataSource.Factory dataSourceFactory) {
            this.dataSourceFactory = dataSourceFactory;
        }
    }

    /**
     * The constructor is private in this stub, so none is ever made; ExoPlayer's is public.
     */
    private DefaultDashChunkSource() {
    }
}
