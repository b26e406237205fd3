/*
 * Builds a live-playback engagement event with content, media, offer, player and stats sections,
 * plus an offset between the playback position and the server clock.
 */
package com.symerex.client.connect.core.log.event.media;

import com.symerex.client.connect.core.log.EventLog;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.util.ServerClock;

public class LivePlaybackEngagementEvent extends EventLog {

    public static final String CATEGORY = "LIVE_ENGAGEMENT";

    public LivePlaybackEngagementEvent(long currentPlaybackTimestamp) {
        super("TRACK", "MEDIA", CATEGORY);

        EventPayload eventPayload = new EventPayload.Builder()
                .contentInfo()
                .mediaInfo()
                .offerInfo()
                .mediaPlayerInfo()
                .mediaStats()
                .realtimeOffsetMillis(currentPlaybackTimestamp - ServerClock.getInstance()
                        .getCurrentServerTimeMillis())
                .build();
        setPayload(eventPayload);
    }

}
