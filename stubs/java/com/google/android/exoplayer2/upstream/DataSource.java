/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from a URI.
 */
public interface DataSource {

    /** Makes data sources. */
    interface Factory {

        DataSource createDataSource();
    }

    /** Opens the URI; the data is read from the stream, which close() ends. */
    InputStream open(Uri uri) throws IOException;

    /**
     * ExoPlayer's open takes a DataSpec, and data comes through read.
     */
    void close() throws IOException;
}
