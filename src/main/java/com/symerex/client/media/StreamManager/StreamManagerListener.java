package com.symerex.client.media.StreamManager;

import android.os.Bundle;

/**
 * All events from Stream Manager will be notified through this interface
 */
public interface StreamManagerListener {
    /**
     * Gets the authorization Bundle on the main thread.
     */
    void onStreamManagersAuthorizedPlayback(Bundle bundle);

    /**
     * Codes are either server-mapped HTTP-style values or the 2000 fallback.
     */
    void onStreamManagerError(String errorMessage, long errorCode);
}
