package com.symerex.client.media.StreamManager;

import com.symerex.client.media.MediaDelegate;
import com.symerex.client.rest.data.StreamManagerPostData;

/**
 * Data class used to group the relevant components needed to send a Stream Manager action.
 *
 */
class StreamManagerData {
    /**
     * Fields are public and mutable, and the session reads them directly.
     */
    public String mProfileID;
    public StreamManagerPostData mStreamManagerPostData;
    private MediaDelegate mDelegate;

    StreamManagerData(final String profileID, final MediaDelegate delegate,
                      final StreamManagerPostData streamManagerPostData) {
        mProfileID = profileID;
        mDelegate = delegate;
        mStreamManagerPostData = streamManagerPostData;
    }

    public MediaDelegate getMediaDelegate() {
        return mDelegate;
    }
}
