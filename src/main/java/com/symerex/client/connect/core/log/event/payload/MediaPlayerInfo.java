package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.media.log.MediaLog;

/**
 * Media Player info:
 *  Video Player Name
 *  Video Player Codec
 */
public class MediaPlayerInfo {

    public String VideoPlayerName = "";
    public String VideoPlayerCodec = "";

    /**
     * Copies the player and decoder names from the media log.
     */
    public void update(MediaLog mediaLog) {
        VideoPlayerName = mediaLog.getMediaPlayer();
        VideoPlayerCodec = mediaLog.getMediaDecoder();
    }
}
