/*
 * Builds the video-play event with a narrower payload than start or end: only content, offer and
 * player sections, with no media info, stats or buffering.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class VideoPlayEvent extends EventLog {

    public static final String CATEGORY = "VIDEO_PLAY";

    public VideoPlayEvent() {
        super("TRACK", "MEDIA", CATEGORY);

        // payload
        EventPayload eventPayload = new EventPayload.Builder()
                .contentInfo()
                .offerInfo()
                .mediaPlayerInfo()
                .build();
        setPayload(eventPayload);
    }

}
