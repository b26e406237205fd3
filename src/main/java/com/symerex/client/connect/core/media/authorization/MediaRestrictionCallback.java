/*
 * Receives an integer failure reason when media playback gets restricted.
 */
package com.symerex.client.connect.core.media.authorization;

public interface MediaRestrictionCallback {
    void onMediaRestricted(int failureReason);
}
