/*
 * Builds the end-of-video event. Besides the content, media, offer, player and stats sections that
 * the start event carries, its payload also includes buffering info.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class VideoEndEvent extends EventLog {

    public static final String CATEGORY = "VIDEO_END";

    public VideoEndEvent() {
        super("TRACK", "MEDIA", CATEGORY);

        // payload
        EventPayload eventPayload = new EventPayload.Builder()
                .contentInfo()
                .mediaInfo()
                .offerInfo()
                .mediaPlayerInfo()
                .mediaStats()
                .bufferingInfo()
                .build();
        setPayload(eventPayload);
    }

}
