/*
 * Records playback statistics as strings. update copies counters from a MediaLog, the two
 * timestamp methods stamp the current server time, and setEndReason records why playback stopped.
 * Each method writes only its own fields, so they can be called in any order.
 */
package com.symerex.client.connect.core.log.event.payload;

import com.symerex.client.connect.core.util.DateTimeHelper;
import com.symerex.client.media.log.MediaLog;
import com.symerex.client.util.ServerClock;

public class MediaStats {

    public enum EndReason {
        END_OF_MEDIA,
        USER,
        ERROR,
        SYSTEM_INTERRUPT,
        PLAYBACK_NOT_ENDED;
    }

    public String MediaStartupTimeMillis = "";
    public String MediaConsumedDurationMillis = "";
    public String VideoEndReason = "";
    public String VideoEndReasonDetail = "";
    public String MediaStartedTimestamp = "";
    public String MediaLastTimestamp = "";
    public String BitRate = "";
    public String BytesReceived = "";
    public String HighestVariant = "";
    public String VideoStartPosition = "";
    public String VideoLastPosition = "";
    
    public void update(MediaLog mediaLog) {
        // Numeric log values are turned into text with String.valueOf, so a startup time of 350 is
        // stored as "350".
        MediaStartupTimeMillis = String.valueOf(mediaLog.getStartupTime());
        MediaConsumedDurationMillis = String.valueOf(mediaLog.getDuration());
        BitRate = String.valueOf(mediaLog.getAvgBitrate());
        BytesReceived = String.valueOf(mediaLog.getBytesReceived());
        HighestVariant = mediaLog.getBestKnownVariant();
    }

    public void updateMediaStartedTimestamp() {
        MediaStartedTimestamp = DateTimeHelper.getDateInFormatYYYYMMDDHHMMSS(ServerClock.getInstance()
                .getCurrentServerTimeMillis());
    }

    public void updateMediaLastTimestamp() {
        MediaLastTimestamp = DateTimeHelper.getDateInFormatYYYYMMDDHHMMSS(ServerClock.getInstance()
                .getCurrentServerTimeMillis());
    }

    /**
     * Leaves VideoEndReasonDetail as it was, so a detail from an earlier two-argument call
     * persists.
     */
    public void setEndReason(EndReason endReason) {
        // Stores the constant's name, for example USER, since EndReason does not override
        // toString; a null reason throws.
        VideoEndReason = endReason.toString();
    }

    public void setEndReason(EndReason endReason, String endReasonDetail) {
        VideoEndReason = endReason.toString();
        VideoEndReasonDetail = endReasonDetail;
    }
}
