/*
 * Holds what a caller needs to request playback of one item: its media type, its id, and the
 * position to seek to.
 */
package com.symerex.client.connect.core.media;

import com.symerex.client.media.constants.MediaConstants;

public class MediaPlaybackItem {
    public String id;
    public MediaConstants.MEDIA_TYPE mediaType;
    public long seekPosition;

    public MediaPlaybackItem(MediaConstants.MEDIA_TYPE mediaType, String id, long seekPosition) {
        this.id = id;
        this.mediaType = mediaType;
        this.seekPosition = seekPosition;
    }
}
