/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Makes data sources that read over HTTP with the given user agent and timeouts. Redirects are
 * followed, from http to https and back only when allowCrossProtocolRedirects is set. The
 * listener hears of each transfer.
 */
public final class DefaultHttpDataSourceFactory implements HttpDataSource.Factory {

    private static final int MAX_REDIRECTS = 20;

    private final String userAgent;
    private final TransferListener<? super DataSource> listener;
    private final int connectTimeoutMillis;
    private final int readTimeoutMillis;
    private final boolean allowCrossProtocolRedirects;

    public DefaultHttpDataSourceFactory(String userAgent, TransferListener<? super DataSource> listener,
            int connectTimeoutMillis, int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
        this.userAgent = userAgent;
        this.listener = listener;
        this.connectTimeoutMillis = connectTimeoutMillis;
        this.readTimeoutMillis = readTimeoutMillis;
        this.allowCrossProtocolRedirects = allowCrossProtocolRedirects;
    }

    @Override
    public HttpDataSource createDataSource() {
        return new HttpDataSource() {
            private HttpURLConnection connection;
            private InputStream stream;

            @Override
            public InputStream open(Uri uri) throws IOException {
                URL url = new URL(uri.toString());
                int code;
                try {
                    for (int redirects = 0; ; redirects++) {
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setConnectTimeout(connectTimeoutMillis);
                        connection.setReadTimeout(readTimeoutMillis);
                        connection.setRequestProperty("User-Agent", userAgent);
                        // Always on here; ExoPlayer turns it off when allowCrossProtocolRedirects
                        // is set and follows every redirect itself.
                        connection.setInstanceFollowRedirects(true);
                        code = connection.getResponseCode();
                        String location = connection.getHeaderField("Location");
                        // HttpURLConnection follows redirects within a protocol itself.
                        if (code / 100 != 3 || location == null || !allowCrossProtocolRedirects
                                || redirects == MAX_REDIRECTS) {
                            break;
                        }
                        connection.disconnect();
                        url = new URL(url, location);
                    }
                    if (code / 100 != 2) {
                        connection.disconnect();
                        throw new InvalidResponseCodeException(code);
                    }
                    stream = DefaultDataSourceFactory.reportTransfers(connection.getInputStream(),
                            listener, this);
                    return stream;
                } catch (HttpDataSourceException e) {
                    throw e;
                } catch (IOException e) {
                    throw new HttpDataSourceException(e);
                }
            }

            @Override
            public void close() throws IOException {
                try {
                    if (stream != null) {
                        stream.close();
                    }
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    stream = null;
                    connection = null;
                }
            }
        };
    }
}
