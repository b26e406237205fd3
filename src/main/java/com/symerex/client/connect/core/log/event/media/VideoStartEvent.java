/*
 * Builds the video-start event; its payload has content, media, offer, player and stats sections
 * but, unlike the end and on-demand engagement events, no buffering info.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class VideoStartEvent extends EventLog {

    public static final String CATEGORY = "VIDEO_START";

    public VideoStartEvent() {
        super("TRACK", "MEDIA", CATEGORY);

        // payload
        EventPayload eventPayload = new EventPayload.Builder()
                .contentInfo()
                .mediaInfo()
                .offerInfo()
                .mediaPlayerInfo()
                .mediaStats()
                .build();
        setPayload(eventPayload);
    }

}
