/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Makes data sources that read local files ("file" URIs or plain paths), assets ("asset") and
 * content ("content") themselves, and any other URI through a source of the base factory. The
 * listener hears of each transfer.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {

    private final Context context;
    private final TransferListener<? super DataSource> listener;
    private final DataSource.Factory baseDataSourceFactory;

    public DefaultDataSourceFactory(Context context, TransferListener<? super DataSource> listener,
            DataSource.Factory baseDataSourceFactory) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        this.baseDataSourceFactory = baseDataSourceFactory;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private DataSource baseSource;
            private InputStream stream;

            @Override
            public InputStream open(Uri uri) throws IOException {
                String scheme = uri.getScheme();
                // Paths under /android_asset/ are read as plain files here, while ExoPlayer's
                // DefaultDataSource reads such file URIs as assets.
                if (scheme == null || "file".equals(scheme)) {
                    stream = reportTransfers(new FileInputStream(uri.getPath()), listener, this);
                } else if ("asset".equals(scheme)) {
                    // Only a leading slash is dropped; ExoPlayer's asset source also drops a
                    // leading /android_asset/.
                    String path = uri.getPath().startsWith("/") ? uri.getPath().substring(1) : uri.getPath();
                    stream = reportTransfers(context.getAssets().open(path), listener, this);
                } else if ("content".equals(scheme)) {
                    InputStream in = context.getContentResolver().openInputStream(uri);
                    if (in == null) {
                        throw new IOException("Could not open " + uri);
                    }
                    stream = reportTransfers(in, listener, this);
                } else {
                    baseSource = baseDataSourceFactory.createDataSource();
                    stream = baseSource.open(uri);
                }
                return stream;
            }

            @Override
            public void close() throws IOException {
                if (baseSource != null) {
                    baseSource.close();
                } else if (stream != null) {
                    stream.close();
                }
                baseSource = null;
                stream = null;
            }
        };
    }

    /**
     * Wraps the stream of a transfer that has just started so that the listener, if any, hears of
     * its start, of the bytes read and of its end when the stream is closed.
     */
    static InputStream reportTransfers(InputStream in, final TransferListener<? super DataSource> listener,
            final DataSource source) {
        if (listener == null) {
            return in;
        }
        listener.onTransferStart(source);
        return new FilterInputStream(in) {
            private boolean closed;

            @Override
            public int read() throws IOException {
                int b = super.read();
                if (b != -1) {
                    listener.onBytesTransferred(source, 1);
                }
                return b;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                int n = super.read(buffer, offset, length);
                if (n > 0) {
                    listener.onBytesTransferred(source, n);
                }
                return n;
            }

            @Override
            public void close() throws IOException {
                super.close();
                if (!closed) {
                    closed = true;
                    listener.onTransferEnd(source);
                }
            }
        };
    }
}
