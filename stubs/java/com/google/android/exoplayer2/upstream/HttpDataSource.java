/*
 * Stand-in for ExoPlayer 2.1.x (com.google.android.exoplayer2, the app's locally changed copy),
 * which no registry serves here. It decodes nothing.
 */
package com.google.android.exoplayer2.upstream;

import java.io.IOException;

/**
 * A data source that reads over HTTP.
 */
public interface HttpDataSource extends DataSource {

    /** Makes HTTP data sources. */
    interface Factory extends DataSource.Factory {

        @Override
        HttpDataSource createDataSource();
    }

    /** A failure of an HTTP request. */
    class HttpDataSourceException extends IOException {

        public HttpDataSourceException(String message) {
            super(message);
        }

        public HttpDataSourceException(IOException cause) {
            super(cause);
        }
    }

    /** The server answered with a status other than 2xx. */
    final class InvalidResponseCodeException extends HttpDataSourceException {

        public final int responseCode;

        /**
         * Code only; ExoPlayer's exception also holds the response headers and the request's
         * DataSpec.
         */
        public InvalidResponseCodeException(int responseCode) {
            super("Response code: " + responseCode);
            this.responseCode = responseCode;
        }
    }
}
