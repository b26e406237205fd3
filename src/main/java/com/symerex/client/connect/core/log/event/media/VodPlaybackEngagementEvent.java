/*
 * Builds the on-demand engagement event; its builder chain lists the same sections as the end
 * event, buffering info included, and differs from it only in category.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;

public class VodPlaybackEngagementEvent extends EventLog {

    public static final String CATEGORY = "VOD_PLAYBACK_ENGAGEMENT";

    public VodPlaybackEngagementEvent() {
        super("TRACK", "MEDIA", CATEGORY);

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
