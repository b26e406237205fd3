/*
 * Checked exception that carries the integer type code of a failed authorization check;
 * PlaybackAuthenticator.verify raises it when a check fails and no resolution applies.
 */
package com.symerex.client.connect.core.media.authorization;

import com.symerex.client.connect.core.ui.alert.ErrorType;

public class PlaybackException extends Exception {

    private int mPlaybackErrorType;

    public PlaybackException(int authorizationErrorType) {
        mPlaybackErrorType = authorizationErrorType;
    }

    /**
     * Always reports MEDIA_ERROR, whatever type code is stored.
     */
    public ErrorType getErrorType() {
        return ErrorType.MEDIA_ERROR;
    }

    public int getPlaybackErrorType()
    {
        return mPlaybackErrorType;
    }
}
